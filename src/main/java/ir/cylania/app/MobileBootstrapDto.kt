/*
 * Groups the app name with three lists of MobileOptionDto, one each for vehicle types, service-for
 * options and service-type options.
 */
package ir.cylania.app

data class MobileBootstrapDto(
    val appName: String,
    val vehicleTypes: List<MobileOptionDto>,
    val serviceForOptions: List<MobileOptionDto>,
    val serviceTypeOptions: List<MobileOptionDto>,
)
