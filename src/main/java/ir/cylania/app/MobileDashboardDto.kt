/*
 * Holds three counts and a latest request date that may be null, compared field by field as a data
 * class.
 */
package ir.cylania.app

data class MobileDashboardDto(
    val myRequestsCount: Int,
    val marketRequestsCount: Int,
    val supportTicketsCount: Int,
    val latestRequestDate: String?,
)
