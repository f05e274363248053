/*
 * Holds one support ticket as plain values; createdAtJalali and responseText may be null.
 */
package ir.cylania.app

data class MobileSupportTicketDto(
    val id: String,
    val subject: String,
    val description: String,
    val createdAtJalali: String?,
    val status: String,
    val responseText: String?,
    val canClose: Boolean,
)
