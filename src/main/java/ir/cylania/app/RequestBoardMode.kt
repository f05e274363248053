/*
 * Board modes: Market shows request owners, while Mine allows closing requests.
 */
package ir.cylania.app

internal enum class RequestBoardMode {
    Mine,
    Market
}
