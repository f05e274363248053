/*
 * Carries a travel request: vehicle type, origin and destination province and city IDs, plus
 * nullable counts, service details and description.
 */
package ir.cylania.app

data class TravelRequestPayload(
    val vehicleType: String,
    val passengerCount: Int?,
    val serviceFor: String?,
    val originProvinceId: Int,
    val originCityId: Int,
    val destinationProvinceId: Int,
    val destinationCityId: Int,
    val daysCount: Int?,
    val serviceType: String?,
    val description: String?
)
