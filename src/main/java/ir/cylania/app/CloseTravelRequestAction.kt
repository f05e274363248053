/*
 * Packages the screen's shared state holders, API client, session store and snackbar host into one
 * object that can be passed as a (String) -> Unit callback. Each call forwards all of them, plus
 * the given request id, to closeTravelRequest. The fields hold the state objects themselves rather
 * than their values, so every call works on whatever those holders contain at that moment, not on
 * values captured at construction.
 */
package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

internal class CloseTravelRequestAction(
    private val scope: CoroutineScope,
    private val sessionTokenState: MutableState<String?>,
    private val apiClient: MobileApiClient,
    private val sessionStore: SessionStore,
    private val provinces: SnapshotStateList<LocationOptionUi>,
    private val myRequests: SnapshotStateList<TravelRequestUi>,
    private val marketRequests: SnapshotStateList<TravelRequestUi>,
    private val tickets: SnapshotStateList<SupportTicketUi>,
    private val isRefreshingState: MutableState<Boolean>,
    private val sessionUserState: MutableState<SessionUser?>,
    private val dashboardSummaryState: MutableState<DashboardSummaryUi?>,
    private val requestCatalogState: MutableState<RequestCatalogUi?>,
    private val citiesByProvince: SnapshotStateMap<Int, List<LocationOptionUi>>,
    private val pendingBiometricSessionState: MutableState<SavedSession?>,
    private val isRefreshingSupportState: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState
) : (String) -> Unit {
    /**
     * Arguments are positional and must follow closeTravelRequest's parameter order; swapping
     * same-typed ones, such as myRequests and marketRequests or the two MutableState<Boolean>
     * holders, would still compile.
     */
    override fun invoke(requestId: String) = closeTravelRequest(
        scope,
        sessionTokenState,
        apiClient,
        sessionStore,
        provinces,
        myRequests,
        marketRequests,
        tickets,
        isRefreshingState,
        sessionUserState,
        dashboardSummaryState,
        requestCatalogState,
        citiesByProvince,
        pendingBiometricSessionState,
        isRefreshingSupportState,
        snackbarHostState,
        requestId
    )
}
