package ir.cylania.app

/**
 * The panel's four tabs.
 */
internal enum class AppTab {
    Home,
    Requests,
    Support,
    Profile,
}
