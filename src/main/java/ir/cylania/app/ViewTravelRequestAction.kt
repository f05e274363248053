/*
 * Packages state holders, the API client, session store and snackbar host into a (String,
 * (TravelRequestUi) -> Unit) -> Unit callback. Each call forwards them, with the request id and
 * the onLoaded callback, to viewTravelRequest. Unlike the close and submit actions, it carries no
 * isRefreshingState, and it lists its fields in a different order.
 */
package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

internal class ViewTravelRequestAction(
    private val scope: CoroutineScope,
    private val sessionTokenState: MutableState<String?>,
    private val apiClient: MobileApiClient,
    private val myRequests: SnapshotStateList<TravelRequestUi>,
    private val marketRequests: SnapshotStateList<TravelRequestUi>,
    private val tickets: SnapshotStateList<SupportTicketUi>,
    private val provinces: SnapshotStateList<LocationOptionUi>,
    private val citiesByProvince: SnapshotStateMap<Int, List<LocationOptionUi>>,
    private val sessionStore: SessionStore,
    private val sessionUserState: MutableState<SessionUser?>,
    private val pendingBiometricSessionState: MutableState<SavedSession?>,
    private val dashboardSummaryState: MutableState<DashboardSummaryUi?>,
    private val requestCatalogState: MutableState<RequestCatalogUi?>,
    private val isRefreshingSupportState: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState
) : (String, (TravelRequestUi) -> Unit) -> Unit {
    /**
     * Arguments are positional. Here both request lists and tickets come before provinces, and
     * sessionStore comes after citiesByProvince, unlike the other actions, so changes copied from
     * them need reordering.
     */
    override fun invoke(requestId: String, onLoaded: (TravelRequestUi) -> Unit) = viewTravelRequest(
        scope,
        sessionTokenState,
        apiClient,
        myRequests,
        marketRequests,
        tickets,
        provinces,
        citiesByProvince,
        sessionStore,
        sessionUserState,
        pendingBiometricSessionState,
        dashboardSummaryState,
        requestCatalogState,
        isRefreshingSupportState,
        snackbarHostState,
        requestId,
        onLoaded
    )
}
