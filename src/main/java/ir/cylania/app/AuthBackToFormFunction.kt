/*
 * Turns the auth screen's back action into a no-argument callback. It captures seven Compose state
 * holders and passes them to backToForm on each call, so backToForm gets the holders themselves
 * rather than values copied when the object was built.
 */
package ir.cylania.app

internal class AuthBackToFormFunction(
    private val stage: androidx.compose.runtime.MutableState<ir.cylania.app.AuthStage>,
    private val flow: androidx.compose.runtime.MutableState<ir.cylania.app.OtpFlow>,
    private val otpValue: androidx.compose.runtime.MutableState<kotlin.String>,
    private val firstName: androidx.compose.runtime.MutableState<kotlin.String>,
    private val lastName: androidx.compose.runtime.MutableState<kotlin.String>,
    private val otpCountdown: androidx.compose.runtime.MutableState<kotlin.Int>,
    private val lastAutoSubmittedOtpKey: androidx.compose.runtime.MutableState<kotlin.String?>,
) : kotlin.Function0<kotlin.Unit> {
    /**
     * The holders go out in constructor order. Because they are MutableState objects, any write
     * made through them reaches every composable that reads the same state.
     */
    override operator fun invoke() {
        backToForm(stage, flow, otpValue, firstName, lastName, otpCountdown, lastAutoSubmittedOtpKey)
    }
}
