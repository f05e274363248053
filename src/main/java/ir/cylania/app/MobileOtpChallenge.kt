/*
 * Pairs a challenge identifier with an expiry string that may be null.
 */
package ir.cylania.app

data class MobileOtpChallenge(
    val challengeId: String,
    val expiresAt: String?,
)
