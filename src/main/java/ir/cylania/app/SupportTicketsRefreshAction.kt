/*
 * Packs the support-ticket refresh into a no-argument callback. It holds fifteen dependencies and
 * passes them to refreshSupportTickets on every call. It captures the same kinds of state as
 * SupportTicketSubmitAction, but leaves out isSubmittingTicket and the general isRefreshing flag
 * and orders the rest differently. All the captured holders are shared objects, so whatever
 * refreshSupportTickets writes to them is what other screens holding the same instances observe.
 */
package ir.cylania.app

internal class SupportTicketsRefreshAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val sessionToken: androidx.compose.runtime.MutableState<kotlin.String?>,
    private val isRefreshingSupport: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val apiClient: ir.cylania.app.MobileApiClient,
    private val tickets: androidx.compose.runtime.snapshots.SnapshotStateList<ir.cylania.app.SupportTicketUi>,
    private val myRequests: androidx.compose.runtime.snapshots.SnapshotStateList<ir.cylania.app.TravelRequestUi>,
    private val marketRequests: androidx.compose.runtime.snapshots.SnapshotStateList<ir.cylania.app.TravelRequestUi>,
    private val provinces: androidx.compose.runtime.snapshots.SnapshotStateList<ir.cylania.app.LocationOptionUi>,
    private val citiesByProvince: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.Int, kotlin.collections.List<ir.cylania.app.LocationOptionUi>>,
    private val sessionStore: ir.cylania.app.SessionStore,
    private val sessionUser: androidx.compose.runtime.MutableState<ir.cylania.app.SessionUser?>,
    private val pendingBiometricSession: androidx.compose.runtime.MutableState<ir.cylania.app.SavedSession?>,
    private val dashboardSummary: androidx.compose.runtime.MutableState<ir.cylania.app.DashboardSummaryUi?>,
    private val requestCatalog: androidx.compose.runtime.MutableState<ir.cylania.app.RequestCatalogUi?>,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
) : kotlin.Function0<kotlin.Unit> {
    // Nothing here reads isRefreshingSupport, so repeated calls each reach refreshSupportTickets.
    override operator fun invoke() {
        // This order differs from the submit action's: tickets comes right after apiClient here.
        // myRequests and marketRequests share a type, so swapping them would compile silently.
        refreshSupportTickets(
            scope,
            sessionToken,
            isRefreshingSupport,
            apiClient,
            tickets,
            myRequests,
            marketRequests,
            provinces,
            citiesByProvince,
            sessionStore,
            sessionUser,
            pendingBiometricSession,
            dashboardSummary,
            requestCatalog,
            snackbarHostState,
        )
    }
}
