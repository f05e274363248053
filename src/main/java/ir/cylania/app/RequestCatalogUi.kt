/*
 * Default option lists for vehicle type, service purpose and service type, each holding fixed
 * display labels.
 */
package ir.cylania.app

internal data class RequestCatalogUi(
    val vehicleTypes: List<String> = listOf("سواری", "مینی بوس", "اتوبوس"),
    val serviceForOptions: List<String> = listOf("سرویس شرکتی", "سرویس مدارس", "تور و گردشگری", "سفرهای زیارتی"),
    val serviceTypeOptions: List<String> = listOf("دربست", "در اختیار", "یکطرفه")
)
