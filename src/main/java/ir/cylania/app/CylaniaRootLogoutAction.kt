/*
 * Packages cylaniaRootLogout as a no-argument function object. It captures the session holders,
 * the request, ticket, province and city collections, the dashboard and catalog state, the
 * support-refresh flag, the snackbar host and the API client. Every reference is forwarded
 * unchanged. The constructor's parameter order differs from the callee's, but named arguments make
 * that order irrelevant.
 */
package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

/**
 * Several parameters share a type: myRequests and marketRequests are both
 * SnapshotStateList<TravelRequestUi>, and five are MutableState holders. Swapping two of them at a
 * positional construction site would still compile, so construct with named arguments.
 */
internal class CylaniaRootLogoutAction(
    private val scope: CoroutineScope,
    private val sessionToken: MutableState<String?>,
    private val myRequests: SnapshotStateList<TravelRequestUi>,
    private val marketRequests: SnapshotStateList<TravelRequestUi>,
    private val tickets: SnapshotStateList<SupportTicketUi>,
    private val provinces: SnapshotStateList<LocationOptionUi>,
    private val citiesByProvince: SnapshotStateMap<Int, List<LocationOptionUi>>,
    private val sessionStore: SessionStore,
    private val sessionUser: MutableState<SessionUser?>,
    private val pendingBiometricSession: MutableState<SavedSession?>,
    private val dashboardSummary: MutableState<DashboardSummaryUi?>,
    private val requestCatalog: MutableState<RequestCatalogUi?>,
    private val isRefreshingSupport: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val apiClient: MobileApiClient,
) : () -> Unit {
    /**
     * The expression body returns whatever cylaniaRootLogout returns, and the () -> Unit supertype
     * requires that to be Unit.
     */
    override fun invoke() = cylaniaRootLogout(
        scope = scope,
        sessionToken = sessionToken,
        myRequests = myRequests,
        marketRequests = marketRequests,
        tickets = tickets,
        provinces = provinces,
        citiesByProvince = citiesByProvince,
        sessionStore = sessionStore,
        sessionUser = sessionUser,
        pendingBiometricSession = pendingBiometricSession,
        dashboardSummary = dashboardSummary,
        requestCatalog = requestCatalog,
        isRefreshingSupport = isRefreshingSupport,
        snackbarHostState = snackbarHostState,
        apiClient = apiClient,
    )
}
