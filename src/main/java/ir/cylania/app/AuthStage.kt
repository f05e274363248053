package ir.cylania.app

/**
 * File-private; these are the only stages an auth screen in this file can be in.
 */
private enum class AuthStage {
    Form,
    Otp,
    Profile,
}
