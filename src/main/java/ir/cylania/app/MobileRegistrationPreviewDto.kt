/*
 * Carries a registration token with a first name, last name, mobile and national code, none of
 * which may be null.
 */
package ir.cylania.app

data class MobileRegistrationPreviewDto(
    val registrationToken: String,
    val firstName: String,
    val lastName: String,
    val mobile: String,
    val nationalCode: String,
)
