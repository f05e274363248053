/*
 * Packages the screen's state holders, API client, session store and snackbar host into one object
 * that can be passed as a (TravelRequestPayload, () -> Unit) -> Unit callback. Each call forwards
 * them, with the payload and onDone, to submitTravelRequest. Unlike the close and view actions, it
 * also carries isSubmittingRequestState. Because the fields are the holders themselves, each call
 * sees their current values.
 */
package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

internal class SubmitTravelRequestAction(
    private val scope: CoroutineScope,
    private val sessionTokenState: MutableState<String?>,
    private val isSubmittingRequestState: MutableState<Boolean>,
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
) : (TravelRequestPayload, () -> Unit) -> Unit {
    /**
     * Order is positional and must match submitTravelRequest's parameters. Its three
     * MutableState<Boolean> arguments (submitting, refreshing, support refreshing) share a type,
     * as do the two request lists, so swapping any of them would compile unnoticed.
     */
    override fun invoke(payload: TravelRequestPayload, onDone: () -> Unit) = submitTravelRequest(
        scope,
        sessionTokenState,
        isSubmittingRequestState,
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
        payload,
        onDone
    )
}
