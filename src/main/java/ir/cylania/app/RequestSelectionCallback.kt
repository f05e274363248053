/*
 * Completion callback that ends the loading marker and stores the loaded request as the selected
 * one.
 */
package ir.cylania.app

import androidx.compose.runtime.MutableState

internal class RequestSelectionCallback(
    private val loadingRequestIdState: MutableState<String?>,
    private val selectedRequestState: MutableState<TravelRequestUi?>
) : (TravelRequestUi) -> Unit {
    override fun invoke(ui: TravelRequestUi) {
        // Clears whichever id is loading, not only this request's.
        loadingRequestIdState.value = null
        selectedRequestState.value = ui
    }
}
