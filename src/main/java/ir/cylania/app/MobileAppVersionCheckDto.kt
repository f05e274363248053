/*
 * Version-check result; either version may be absent (null).
 */
package ir.cylania.app

data class MobileAppVersionCheckDto(
    val currentVersion: MobileAppVersionDto?,
    val latestVersion: MobileAppVersionDto?,
    val isUpdateAvailable: Boolean,
    val isForceUpdate: Boolean,
)
