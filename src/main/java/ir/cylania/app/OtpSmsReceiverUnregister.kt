package ir.cylania.app

internal class OtpSmsReceiverUnregister(
    private val disposableEffectScope: androidx.compose.runtime.DisposableEffectScope,
    private val context: android.content.Context,
    private val receiver: ir.cylania.app.SmsRetrievedReceiver,
) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * runCatching swallows the error raised for a receiver that is not registered, and a failed
     * Activity cast.
     */
    override fun dispose() {
        runCatching {
            (context as android.app.Activity).unregisterReceiver(receiver)
        }
    }
}
