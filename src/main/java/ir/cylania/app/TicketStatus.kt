/*
 * Maps API status strings to three ticket states, each with a display label.
 */
package ir.cylania.app

internal enum class TicketStatus(val label: String) {
    Submitted("ارسال شده"),
    Answered("پاسخ داده شده"),
    Closed("بسته شده");

    companion object {
        /**
         * Matching ignores case, and any unrecognized value, including an empty one, falls back to
         * Submitted.
         */
        fun fromApi(value: String): TicketStatus {
            return when (value.lowercase()) {
                "answered" -> Answered
                "closed" -> Closed
                else -> Submitted
            }
        }
    }
}
