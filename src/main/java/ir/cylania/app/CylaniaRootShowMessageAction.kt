package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class CylaniaRootShowMessageAction(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String) -> Unit {
    /**
     * The block body, not an expression, keeps the override returning Unit whatever
     * showMessage returns.
     */
    override fun invoke(message: String) {
        showMessage(
            scope = scope,
            snackbarHostState = snackbarHostState,
            message = message,
        )
    }
}
