/*
 * Maps a list index to its item's content type; out-of-range indexes throw.
 */
package ir.cylania.app

class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
