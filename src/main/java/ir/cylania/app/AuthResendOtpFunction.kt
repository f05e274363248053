/*
 * Wraps resend-OTP as a no-argument callback. It holds a coroutine scope, the API client, a
 * message sink and five state holders, and passes all eight to resendOtp in constructor order on
 * every call.
 */
package ir.cylania.app

internal class AuthResendOtpFunction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val flow: androidx.compose.runtime.MutableState<ir.cylania.app.OtpFlow>,
    private val isSubmitting: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val apiClient: ir.cylania.app.MobileApiClient,
    private val onMessage: kotlin.Function1<kotlin.String, kotlin.Unit>,
    private val otpValue: androidx.compose.runtime.MutableState<kotlin.String>,
    private val otpResendCycle: androidx.compose.runtime.MutableState<kotlin.Int>,
    private val lastAutoSubmittedOtpKey: androidx.compose.runtime.MutableState<kotlin.String?>,
) : kotlin.Function0<kotlin.Unit> {
    /**
     * Nothing here reads isSubmitting, so each call reaches resendOtp whatever its current value.
     */
    override operator fun invoke() {
        resendOtp(scope, flow, isSubmitting, apiClient, onMessage, otpValue, otpResendCycle, lastAutoSubmittedOtpKey)
    }
}
