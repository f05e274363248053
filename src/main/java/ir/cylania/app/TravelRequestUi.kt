/*
 * Holds one travel request's fields as strings for display, with "-" or empty-string defaults for
 * optional fields, plus its RequestStatus and whether closing is allowed.
 */
package ir.cylania.app

internal data class TravelRequestUi(
    val id: String,
    val ownerName: String = "",
    val ownerMobile: String = "",
    val vehicleType: String,
    val passengerCount: String = "-",
    val serviceFor: String = "-",
    val originProvince: String,
    val originCity: String,
    val destinationProvince: String,
    val destinationCity: String,
    val daysCount: String = "-",
    val serviceType: String = "-",
    val description: String = "-",
    val createdAt: String,
    val status: RequestStatus,
    val canClose: Boolean = false,
)
