package ir.cylania.app

/**
 * responseText defaults to null when no reply is given.
 */
internal data class SupportTicketUi(
    val id: String,
    val subject: String,
    val description: String,
    val createdAt: String,
    val status: TicketStatus,
    val responseText: String? = null
)
