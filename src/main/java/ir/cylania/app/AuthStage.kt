package ir.cylania.app

/**
 * The stages the auth screen can be in.
 */
internal enum class AuthStage {
    Form,
    Otp,
    Profile,
}
