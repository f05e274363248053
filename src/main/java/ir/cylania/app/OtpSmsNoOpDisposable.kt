/*
 * Supplies a DisposableEffect result whose cleanup does nothing.
 */
package ir.cylania.app

internal class OtpSmsNoOpDisposable : androidx.compose.runtime.DisposableEffectResult {
    /**
     * Empty, so disposing the effect has no side effect at all.
     */
    override fun dispose() {
    }
}
