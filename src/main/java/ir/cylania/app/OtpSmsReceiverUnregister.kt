package ir.cylania.app

internal class OtpSmsReceiverUnregister(
    private val disposableEffectScope: androidx.compose.runtime.DisposableEffectScope,
    private val context: android.content.Context,
    private val receiver: ir.cylania.app.SmsRetrievedReceiver,
) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * runCatching swallows the error raised for a receiver that is not registered.
     */
    override fun dispose() {
        runCatching {
            context.unregisterReceiver(receiver)
        }
    }
}
