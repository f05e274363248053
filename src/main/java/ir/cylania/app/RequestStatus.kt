/*
 * Request statuses with display labels, mapped from API strings.
 */
package ir.cylania.app

internal enum class RequestStatus(val label: String) {
    InProgress("در حال انجام"),
    Suspended("تعلیق شده"),
    Closed("بسته شده");

    companion object {
        /**
         * Matching ignores case, and any other value, including empty, becomes InProgress; for
         * example, "CLOSED" gives Closed.
         */
        fun fromApi(value: String): RequestStatus =
            when (value.lowercase()) {
                "suspended" -> Suspended
                "closed" -> Closed
                else -> InProgress
            }
    }
}
