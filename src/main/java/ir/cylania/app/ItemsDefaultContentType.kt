package ir.cylania.app

// Default content type for lazy list items: none.
object ItemsDefaultContentType : (Any) -> Void? {
    /**
     * Every item reports the same null type, so items are never told apart by type.
     */
    override fun invoke(item: Any): Void? = null
}
