/*
 * Pairs a token string with a MobileUserDto; both fields are required and read-only.
 */
package ir.cylania.app

data class MobileSessionDto(
    val token: String,
    val user: MobileUserDto,
)
