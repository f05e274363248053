package ir.cylania.app

/**
 * File-private enum, so only code in this file can name these tabs.
 */
private enum class AppTab {
    Home,
    Requests,
    Support,
    Profile,
}
