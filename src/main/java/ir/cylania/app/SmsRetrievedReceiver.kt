/*
 * Handles the Play services SMS User Consent broadcast. When an SMS-retrieved broadcast reports
 * success, it reads the consent Intent from the extras and hands it to the Compose activity-result
 * launcher, which shows the system consent prompt. Any other broadcast, a failed status, or
 * missing extras ends quietly with no action.
 */
package ir.cylania.app

import com.google.android.gms.auth.api.phone.SmsRetriever

internal class SmsRetrievedReceiver(
    private val smsConsentLauncher: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
) : android.content.BroadcastReceiver() {
    override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
        // A null intent fails this check and is ignored.
        if (intent?.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
            val extras = intent?.extras ?: return
            // The class-typed getParcelable arrived with TIRAMISU (API 33), and older versions
            // need the deprecated untyped call. If the status is missing, the method returns
            // early.
            val status = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(SmsRetriever.EXTRA_STATUS, com.google.android.gms.common.api.Status::class.java)
            } else {
                @Suppress("DEPRECATION")
                extras.getParcelable<com.google.android.gms.common.api.Status>(SmsRetriever.EXTRA_STATUS)
            } ?: return

            // Only SUCCESS goes on to launch. Other codes, such as a timeout, fall through with no
            // effect.
            if (status.statusCode == com.google.android.gms.common.api.CommonStatusCodes.SUCCESS) {
                val consentIntent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable<android.content.Intent>(SmsRetriever.EXTRA_CONSENT_INTENT, android.content.Intent::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    extras.getParcelable<android.content.Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                }

                // A null consent intent is dropped rather than passed to the launcher.
                if (consentIntent != null) {
                    smsConsentLauncher.launch(consentIntent)
                }
            }
        }
    }
}
