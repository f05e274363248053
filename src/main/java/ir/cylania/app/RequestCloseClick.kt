/*
 * Zero-argument click handler that passes the captured request's id to onCloseRequest.
 */
package ir.cylania.app

internal class RequestCloseClick(
    private val onCloseRequest: (String) -> Unit,
    private val request: TravelRequestUi
) : () -> Unit {
    override fun invoke() = onCloseRequest(request.id)
}
