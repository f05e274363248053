/*
 * A suspend action, fit for launching in a coroutine, that asks its captured FocusRequester for
 * focus.
 */
package ir.cylania.app

internal class SearchFocusRequestAction(
    private val searchFocusRequester: androidx.compose.ui.focus.FocusRequester,
) : suspend (kotlinx.coroutines.CoroutineScope) -> kotlin.Unit {
    /**
     * The scope parameter is unused. requestFocus throws if the requester is not attached to any
     * focus modifier.
     */
    override suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        searchFocusRequester.requestFocus()
    }
}
