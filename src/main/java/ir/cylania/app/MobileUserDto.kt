/*
 * Holds one user's names and mobile as values; nationalCode and birthDate may be null.
 */
package ir.cylania.app

data class MobileUserDto(
    val firstName: String,
    val lastName: String,
    val fullName: String,
    val mobile: String,
    val nationalCode: String?,
    val birthDate: String?
)
