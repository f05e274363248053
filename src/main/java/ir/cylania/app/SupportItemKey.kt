/*
 * Maps a lazy-list index to its ticket's key through the given function.
 */
package ir.cylania.app

internal class SupportItemKey(
    private val key: (SupportTicketUi) -> Any,
    private val items: List<SupportTicketUi>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
