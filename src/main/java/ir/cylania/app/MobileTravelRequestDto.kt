/*
 * Holds one travel request as plain values, with equality, hashing and copy generated from all
 * sixteen properties.
 */
package ir.cylania.app

/**
 * Counts such as passengerCount and daysCount are kept as nullable strings, so callers must parse
 * them before doing arithmetic.
 */
data class MobileTravelRequestDto(
    val id: String,
    val ownerName: String?,
    val ownerMobile: String?,
    val vehicleType: String,
    val passengerCount: String?,
    val serviceFor: String?,
    val originProvince: String,
    val originCity: String,
    val destinationProvince: String,
    val destinationCity: String,
    val daysCount: String?,
    val serviceType: String?,
    val description: String?,
    val createdAtJalali: String?,
    val status: String,
    val canClose: Boolean
)
