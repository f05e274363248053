package ir.cylania.app

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class CylaniaRootShowMessageAction(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String) -> Unit {
    /**
     * The block body, not an expression, keeps the override returning Unit whatever
     * cylaniaRootShowMessage returns.
     */
    override fun invoke(message: String) {
        cylaniaRootShowMessage(
            scope = scope,
            snackbarHostState = snackbarHostState,
            message = message,
        )
    }
}
