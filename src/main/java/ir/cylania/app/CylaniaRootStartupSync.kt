/*
 * Runs the startup work for a known token as one suspending sequence. cylaniaRootRefreshAppState
 * receives the token, the API client, the session store and all list, map and state holders.
 * cylaniaRootSyncAppVersionState then receives the preference store, device identifiers and the
 * three pending-version holders. Only apiClient, scope and snackbarHostState go to both calls.
 * Because the calls are sequential statements, the second cannot start before the first returns.
 */
package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

// Reloads the signed-in state for the token, then checks the app version.
internal suspend fun cylaniaRootStartupSync(
    token: String,
    apiClient: MobileApiClient,
    sessionStore: SessionStore,
    provinces: SnapshotStateList<LocationOptionUi>,
    myRequests: SnapshotStateList<TravelRequestUi>,
    marketRequests: SnapshotStateList<TravelRequestUi>,
    tickets: SnapshotStateList<SupportTicketUi>,
    isRefreshing: MutableState<Boolean>,
    sessionUser: MutableState<SessionUser?>,
    dashboardSummary: MutableState<DashboardSummaryUi?>,
    requestCatalog: MutableState<RequestCatalogUi?>,
    citiesByProvince: SnapshotStateMap<Int, List<LocationOptionUi>>,
    sessionToken: MutableState<String?>,
    pendingBiometricSession: MutableState<SavedSession?>,
    isRefreshingSupport: MutableState<Boolean>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    appPreferenceStore: AppPreferenceStore,
    installationId: String,
    deviceName: String,
    pendingForcedUpdate: MutableState<MobileAppVersionDto?>,
    pendingChangelogVersion: MutableState<MobileAppVersionDto?>,
    pendingOptionalUpdate: MutableState<MobileAppVersionDto?>,
) {
    // The token and isRefreshing go only to this call. The version sync below gets neither, nor
    // any of the lists or session holders.
    cylaniaRootRefreshAppState(
        apiClient = apiClient,
        sessionStore = sessionStore,
        provinces = provinces,
        myRequests = myRequests,
        marketRequests = marketRequests,
        tickets = tickets,
        isRefreshing = isRefreshing,
        sessionUser = sessionUser,
        dashboardSummary = dashboardSummary,
        requestCatalog = requestCatalog,
        citiesByProvince = citiesByProvince,
        sessionToken = sessionToken,
        pendingBiometricSession = pendingBiometricSession,
        isRefreshingSupport = isRefreshingSupport,
        scope = scope,
        snackbarHostState = snackbarHostState,
        token = token,
    )
    // Reached only after the refresh call returns normally. If that call throws, this step is
    // skipped and the exception propagates to whoever started the startup sync.
    cylaniaRootSyncAppVersionState(
        appPreferenceStore = appPreferenceStore,
        apiClient = apiClient,
        installationId = installationId,
        deviceName = deviceName,
        pendingForcedUpdate = pendingForcedUpdate,
        pendingChangelogVersion = pendingChangelogVersion,
        pendingOptionalUpdate = pendingOptionalUpdate,
        scope = scope,
        snackbarHostState = snackbarHostState,
    )
}
