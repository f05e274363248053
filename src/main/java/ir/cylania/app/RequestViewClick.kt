/*
 * Click handler that marks the request as loading, then hands its id to onViewRequest with a
 * RequestSelectionCallback. The loading marker is cleared only when onViewRequest invokes that
 * callback.
 */
package ir.cylania.app

import androidx.compose.runtime.MutableState

internal class RequestViewClick(
    private val request: TravelRequestUi,
    private val onViewRequest: (String, (TravelRequestUi) -> Unit) -> Unit,
    private val loadingRequestIdState: MutableState<String?>,
    private val selectedRequestState: MutableState<TravelRequestUi?>
) : () -> Unit {
    override fun invoke() {
        loadingRequestIdState.value = request.id
        onViewRequest(
            request.id,
            RequestSelectionCallback(
                loadingRequestIdState,
                selectedRequestState
            )
        )
    }
}
