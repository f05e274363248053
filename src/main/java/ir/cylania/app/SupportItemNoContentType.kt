/*
 * One shared function object that maps any support ticket to null, for callers that take a
 * per-ticket content type function.
 */
package ir.cylania.app

/**
 * Gives every ticket the null content type; Nothing? allows no other value.
 */
internal object SupportItemNoContentType : (SupportTicketUi) -> Nothing? {
    override fun invoke(item: SupportTicketUi): Nothing? = null
}
