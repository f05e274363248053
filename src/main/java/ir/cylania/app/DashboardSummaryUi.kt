/*
 * A counts snapshot whose defaults are zeros and "-".
 */
package ir.cylania.app

internal data class DashboardSummaryUi(
    val myRequestsCount: Int = 0,
    val marketRequestsCount: Int = 0,
    val supportTicketsCount: Int = 0,
    val latestRequestDate: String = "-",
)
