package ir.cylania.app

/**
 * File-private; choosing between the two modes is kept inside this file.
 */
private enum class AuthMode {
    Login,
    Register,
}
