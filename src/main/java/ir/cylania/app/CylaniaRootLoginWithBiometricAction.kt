/*
 * Wraps cylaniaRootLoginWithBiometric as a no-argument function object, so a callback can start
 * the biometric login without holding its seven dependencies.
 */
package ir.cylania.app

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CylaniaRootLoginWithBiometricAction(
    private val context: Context,
    private val pendingBiometricSession: MutableState<SavedSession?>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val sessionStore: SessionStore,
    private val sessionToken: MutableState<String?>,
    private val sessionUser: MutableState<SessionUser?>,
) : () -> Unit {
    /**
     * The MutableState holders are passed, not their values, so the callee reads and writes the
     * session as it is when this runs, not as it was at construction.
     */
    override fun invoke() = cylaniaRootLoginWithBiometric(
        context = context,
        pendingBiometricSession = pendingBiometricSession,
        scope = scope,
        snackbarHostState = snackbarHostState,
        sessionStore = sessionStore,
        sessionToken = sessionToken,
        sessionUser = sessionUser,
    )
}
