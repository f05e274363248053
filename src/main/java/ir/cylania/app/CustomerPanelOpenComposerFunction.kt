/*
 * Makes openComposer a one-argument callback that takes a vehicle string. Its four state holders
 * are bound when the object is built, so callers pass only the vehicle.
 */
package ir.cylania.app

internal class CustomerPanelOpenComposerFunction(
    private val initialVehicle: androidx.compose.runtime.MutableState<kotlin.String>,
    private val selectedTab: androidx.compose.runtime.MutableState<ir.cylania.app.AppTab>,
    private val requestBoardMode: androidx.compose.runtime.MutableState<ir.cylania.app.RequestBoardMode>,
    private val showRequestComposer: androidx.compose.runtime.MutableState<kotlin.Boolean>,
) : kotlin.Function1<kotlin.String, kotlin.Unit> {
    /**
     * The vehicle goes last, after the captured holders, to match openComposer's parameter order.
     */
    override operator fun invoke(vehicle: kotlin.String) {
        openComposer(initialVehicle, selectedTab, requestBoardMode, showRequestComposer, vehicle)
    }
}
