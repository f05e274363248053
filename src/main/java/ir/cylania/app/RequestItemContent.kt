/*
 * Draws one travel request card for each lazy-list index by reading the request at that index in
 * items. Viewing details uses two MutableState values owned by the caller. It sets
 * loadingRequestId to the request's id, and the callback passed to onViewRequest clears it and
 * stores the result in selectedRequest.
 */
package ir.cylania.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class RequestItemContent(
    private val items: List<TravelRequestUi>,
    private val boardMode: RequestBoardMode,
    private val onViewRequest: (TravelRequestUi, (TravelRequestUi?) -> Unit) -> Unit,
    private val onCloseRequest: (TravelRequestUi) -> Unit,
    private val loadingRequestId: MutableState<String?>,
    private val selectedRequest: MutableState<TravelRequestUi?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val request = items[index]
        // Marks the request as loading until its details arrive, then shows them.
        val onView: () -> Unit = remember(request, onViewRequest) {
            {
                // This is set before the call so the card shows its loading state, and viewing
                // another request replaces it.
                loadingRequestId.value = request.id
                onViewRequest(request) { detail ->
                    loadingRequestId.value = null
                    selectedRequest.value = detail
                }
            }
        }
        TravelRequestCard(
            request = request,
            showOwner = boardMode == RequestBoardMode.Market,
            onView = onView,
            isDetailLoading = loadingRequestId.value == request.id,
            onClose = if (boardMode == RequestBoardMode.Mine && request.status != RequestStatus.Closed && request.canClose) {
                remember(onCloseRequest, request) { { onCloseRequest(request) } }
            } else {
                null
            }
        )
    }
}
