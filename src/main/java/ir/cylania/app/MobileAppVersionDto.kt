/*
 * Immutable release record holding the version name and code, release notes, a force-update flag,
 * a download URL and two dates that may be null.
 */
package ir.cylania.app

data class MobileAppVersionDto(
    val id: Int,
    val versionName: String,
    val versionCode: Int,
    val releaseNotes: String,
    val isForceUpdate: Boolean,
    val downloadUrl: String,
    val uploadedAtJalali: String?,
    val updatedAtJalali: String?,
)
