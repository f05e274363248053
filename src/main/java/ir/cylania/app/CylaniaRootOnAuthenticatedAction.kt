/*
 * Turns cylaniaRootOnAuthenticated into a function object that a sign-in flow calls with only the
 * access token and user. This object supplies the stores, API client, device identifiers and the
 * three pending-version holders.
 */
package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * installationId and deviceName are plain Strings fixed at construction, unlike the MutableState
 * holders, so a new value is seen only by a newly built action.
 */
internal class CylaniaRootOnAuthenticatedAction(
    private val sessionStore: SessionStore,
    private val scope: CoroutineScope,
    private val sessionToken: MutableState<String?>,
    private val sessionUser: MutableState<SessionUser?>,
    private val pendingBiometricSession: MutableState<SavedSession?>,
    private val snackbarHostState: SnackbarHostState,
    private val appPreferenceStore: AppPreferenceStore,
    private val apiClient: MobileApiClient,
    private val installationId: String,
    private val deviceName: String,
    private val pendingForcedUpdate: MutableState<MobileAppVersionDto?>,
    private val pendingChangelogVersion: MutableState<MobileAppVersionDto?>,
    private val pendingOptionalUpdate: MutableState<MobileAppVersionDto?>,
) : (String, SessionUser) -> Unit {
    /**
     * pendingForcedUpdate, pendingChangelogVersion and pendingOptionalUpdate all have type
     * MutableState<MobileAppVersionDto?>, so a mismatched name here would route a value to the
     * wrong holder without a compile error.
     */
    override fun invoke(access: String, user: SessionUser) = cylaniaRootOnAuthenticated(
        sessionStore = sessionStore,
        scope = scope,
        sessionToken = sessionToken,
        sessionUser = sessionUser,
        pendingBiometricSession = pendingBiometricSession,
        snackbarHostState = snackbarHostState,
        appPreferenceStore = appPreferenceStore,
        apiClient = apiClient,
        installationId = installationId,
        deviceName = deviceName,
        pendingForcedUpdate = pendingForcedUpdate,
        pendingChangelogVersion = pendingChangelogVersion,
        pendingOptionalUpdate = pendingOptionalUpdate,
        access = access,
        user = user,
    )
}
