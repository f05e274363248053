/*
 * Adapts showMessage into a String callback, with the coroutine scope and snackbar host bound, so
 * it fits a Function1<String, Unit> parameter and callers pass only the text.
 */
package ir.cylania.app

internal class SnackbarMessageAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
) : kotlin.Function1<kotlin.String, kotlin.Unit> {
    override operator fun invoke(message: kotlin.String) {
        showMessage(scope, snackbarHostState, message)
    }
}
