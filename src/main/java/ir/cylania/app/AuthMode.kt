package ir.cylania.app

/**
 * The two ways into the app: signing in or registering.
 */
internal enum class AuthMode {
    Login,
    Register,
}
