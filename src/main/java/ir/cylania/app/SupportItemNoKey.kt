package ir.cylania.app

/**
 * Returns null for every ticket; Nothing? allows no other value.
 */
internal object SupportItemNoKey : (SupportTicketUi) -> Nothing? {
    override fun invoke(item: SupportTicketUi): Nothing? = null
}
