/*
 * Maps a lazy-list index to its ticket's content type through the given function.
 */
package ir.cylania.app

internal class SupportItemContentType(
    private val contentType: (SupportTicketUi) -> Any?,
    private val items: List<SupportTicketUi>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
