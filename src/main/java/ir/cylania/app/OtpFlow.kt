package ir.cylania.app

/**
 * otpDigits defaults to 4 when not given.
 */
internal data class OtpFlow(
    val mode: AuthMode,
    val mobile: String,
    val challengeId: String,
    val nationalCode: String = "",
    val otpDigits: Int = 4,
    val registrationToken: String = ""
)
