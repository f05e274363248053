/*
 * Lets a Robolectric test complete a biometric prompt the app has already shown, by driving the
 * prompt's own fragment.
 */
package androidx.biometric

import androidx.fragment.app.FragmentActivity

/** Robolectric has no fingerprint sensor: this hands the shown prompt a success, as the sensor would. */
object BiometricTestAccess {
    fun succeed(activity: FragmentActivity) {
        // Finds the prompt's fragment by the tag the library adds it under; the cast throws if no
        // prompt is showing, so call this only after the prompt has opened.
        val fragment = activity.supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment") as BiometricFragment
        // The result has no crypto object and the biometric type, so the app's success callback
        // runs as it would after a real scan.
        fragment.onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC))
    }
}
