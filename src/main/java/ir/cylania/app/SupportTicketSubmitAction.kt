/*
 * Bundles support-ticket submission into a three-argument callback. The caller passes a subject, a
 * message body and an onSuccess callback, and invoke adds them after seventeen captured
 * dependencies when it calls submitSupportTicket. The captured set covers the session token, the
 * API client and session store, three Boolean flags, and the snackbar host. It also holds the
 * snapshot lists and map for provinces, cities, both request lists and tickets, plus the session
 * user, dashboard, catalog and pending biometric session holders. These are snapshot state
 * objects, so composables observing them see any writes made through them.
 */
package ir.cylania.app

internal class SupportTicketSubmitAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val sessionToken: androidx.compose.runtime.MutableState<kotlin.String?>,
    private val isSubmittingTicket: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val apiClient: ir.cylania.app.MobileApiClient,
    private val sessionStore: ir.cylania.app.SessionStore,
    private val provinces: androidx.compose.runtime.snapshots.SnapshotStateList<ir.cylania.app.LocationOptionUi>,
    private val myRequests: androidx.compose.runtime.snapshots.SnapshotStateList<ir.cylania.app.TravelRequestUi>,
    private val marketRequests: androidx.compose.runtime.snapshots.SnapshotStateList<ir.cylania.app.TravelRequestUi>,
    private val tickets: androidx.compose.runtime.snapshots.SnapshotStateList<ir.cylania.app.SupportTicketUi>,
    private val isRefreshing: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val sessionUser: androidx.compose.runtime.MutableState<ir.cylania.app.SessionUser?>,
    private val dashboardSummary: androidx.compose.runtime.MutableState<ir.cylania.app.DashboardSummaryUi?>,
    private val requestCatalog: androidx.compose.runtime.MutableState<ir.cylania.app.RequestCatalogUi?>,
    private val citiesByProvince: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.Int, kotlin.collections.List<ir.cylania.app.LocationOptionUi>>,
    private val pendingBiometricSession: androidx.compose.runtime.MutableState<ir.cylania.app.SavedSession?>,
    private val isRefreshingSupport: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
) : kotlin.Function3<kotlin.String, kotlin.String, kotlin.Function0<kotlin.Unit>, kotlin.Unit> {
    // onSuccess passes through untouched. Whether and when it runs is up to submitSupportTicket.
    override operator fun invoke(
        subject: kotlin.String,
        message: kotlin.String,
        onSuccess: kotlin.Function0<kotlin.Unit>,
    ) {
        // Argument order must match submitSupportTicket's parameters exactly. isSubmittingTicket,
        // isRefreshing and isRefreshingSupport are all MutableState<Boolean>, myRequests and
        // marketRequests share a type, and so do subject and message. A swap among any of these
        // would still compile but touch the wrong state.
        submitSupportTicket(
            scope,
            sessionToken,
            isSubmittingTicket,
            apiClient,
            sessionStore,
            provinces,
            myRequests,
            marketRequests,
            tickets,
            isRefreshing,
            sessionUser,
            dashboardSummary,
            requestCatalog,
            citiesByProvince,
            pendingBiometricSession,
            isRefreshingSupport,
            snackbarHostState,
            subject,
            message,
            onSuccess,
        )
    }
}
