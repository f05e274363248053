package ir.cylania.app

/**
 * A province or a city as the server lists it.
 */
data class MobileLocationDto(
    val id: Int,
    val name: String,
)
