/*
 * Adapts cylaniaRootEnsureCitiesLoaded into a function object that takes only a province id,
 * capturing the city map, API client, coroutine scope and every session, list and snackbar holder
 * once at construction. Each call hands those same references on unchanged, together with the id.
 * The class holds no state of its own beyond these references, so any change made during a call
 * lands in the shared Compose state objects the caller also holds.
 */
package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

/**
 * Carries the full session and list state besides the city map and API client because
 * cylaniaRootEnsureCitiesLoaded takes every one of them. The map is keyed by an Int province id.
 */
internal class CylaniaRootEnsureCitiesLoadedAction(
    private val citiesByProvince: SnapshotStateMap<Int, List<LocationOptionUi>>,
    private val scope: CoroutineScope,
    private val sessionToken: MutableState<String?>,
    private val apiClient: MobileApiClient,
    private val myRequests: SnapshotStateList<TravelRequestUi>,
    private val marketRequests: SnapshotStateList<TravelRequestUi>,
    private val tickets: SnapshotStateList<SupportTicketUi>,
    private val provinces: SnapshotStateList<LocationOptionUi>,
    private val sessionStore: SessionStore,
    private val sessionUser: MutableState<SessionUser?>,
    private val pendingBiometricSession: MutableState<SavedSession?>,
    private val dashboardSummary: MutableState<DashboardSummaryUi?>,
    private val requestCatalog: MutableState<RequestCatalogUi?>,
    private val isRefreshingSupport: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) : (Int) -> Unit {
    /**
     * The id is the only per-call input, so calls with different ids all work against the same map
     * and lists.
     */
    override fun invoke(provinceId: Int) {
        // A block body discards any result of the callee, so this override returns Unit whatever
        // cylaniaRootEnsureCitiesLoaded returns.
        cylaniaRootEnsureCitiesLoaded(
            citiesByProvince = citiesByProvince,
            scope = scope,
            sessionToken = sessionToken,
            apiClient = apiClient,
            myRequests = myRequests,
            marketRequests = marketRequests,
            tickets = tickets,
            provinces = provinces,
            sessionStore = sessionStore,
            sessionUser = sessionUser,
            pendingBiometricSession = pendingBiometricSession,
            dashboardSummary = dashboardSummary,
            requestCatalog = requestCatalog,
            isRefreshingSupport = isRefreshingSupport,
            snackbarHostState = snackbarHostState,
            provinceId = provinceId,
        )
    }
}
