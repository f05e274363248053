/*
 * Persists a few small pieces of app state in one private SharedPreferences file: a random
 * per-install identifier, the version code whose changelog the user acknowledged, and the version
 * code of an optional update the user dismissed. Writes go through apply(), so they are saved
 * asynchronously, but later reads on the same preferences already see them.
 */
package ir.cylania.app

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class AppPreferenceStore(
    context: Context,
) {
    private val preferences: SharedPreferences = context.getSharedPreferences("cylania_mobile_app", Context.MODE_PRIVATE)

    fun installationId(): String {
        // A stored id that is blank after trimming counts as missing, so a new UUID is generated,
        // saved and returned in its place.
        val stored = preferences.getString(KEY_INSTALLATION_ID, null)?.trim().orEmpty()
        if (stored.isNotBlank()) {
            return stored
        }

        val generated = UUID.randomUUID().toString()
        preferences.edit().putString(KEY_INSTALLATION_ID, generated).apply()
        return generated
    }

    fun hasAcknowledgedChangelog(versionCode: Int): Boolean {
        // Only an exact match counts; with nothing stored the default 0 is compared, so any
        // nonzero code reads as not yet acknowledged.
        return preferences.getInt(KEY_ACKNOWLEDGED_CHANGELOG_VERSION_CODE, 0) == versionCode
    }

    fun markChangelogAcknowledged(versionCode: Int) {
        preferences.edit()
            .putInt(KEY_ACKNOWLEDGED_CHANGELOG_VERSION_CODE, versionCode)
            .apply()
    }

    fun dismissOptionalUpdate(versionCode: Int) {
        preferences.edit()
            .putInt(KEY_DISMISSED_OPTIONAL_UPDATE_VERSION_CODE, versionCode)
            .apply()
    }

    fun dismissedOptionalUpdateVersionCode(): Int {
        return preferences.getInt(KEY_DISMISSED_OPTIONAL_UPDATE_VERSION_CODE, 0)
    }

    fun clearDismissedOptionalUpdateIfInstalled(installedVersionCode: Int) {
        // With 42 dismissed, an installed code of 42 or 43 clears it while 41 keeps it; with
        // nothing stored the default 0 passes for any non-negative code, so the remove runs
        // anyway.
        if (dismissedOptionalUpdateVersionCode() <= installedVersionCode) {
            preferences.edit()
                .remove(KEY_DISMISSED_OPTIONAL_UPDATE_VERSION_CODE)
                .apply()
        }
    }

    private companion object {
        const val KEY_INSTALLATION_ID = "installation_id"
        const val KEY_ACKNOWLEDGED_CHANGELOG_VERSION_CODE = "acknowledged_changelog_version_code"
        const val KEY_DISMISSED_OPTIONAL_UPDATE_VERSION_CODE = "dismissed_optional_update_version_code"
    }
}
