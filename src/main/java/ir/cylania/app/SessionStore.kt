/*
 * Keeps the login token and user profile fields in a private SharedPreferences file and rebuilds
 * them later. save writes all fields in one asynchronous apply, restore reads them back into a
 * SavedSession, and clear wipes the file.
 */
package ir.cylania.app

import android.content.Context

class SessionStore(context: Context) {
    private val preferences =
        context.getSharedPreferences("cylania_mobile_session", Context.MODE_PRIVATE)

    fun save(token: String, user: SessionUser) {
        preferences
            .edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_FIRST_NAME, user.firstName)
            .putString(KEY_LAST_NAME, user.lastName)
            .putString(KEY_MOBILE, user.mobile)
            .putString(KEY_NATIONAL_CODE, user.nationalCode)
            .putString(KEY_BIRTH_DATE, user.birthDate)
            .apply()
    }

    fun restore(): SavedSession? {
        // A missing or blank token means there is no session, whatever other fields are stored.
        val token = preferences.getString(KEY_TOKEN, null)?.trim().orEmpty()
        if (token.isBlank()) return null
        val mobile = preferences.getString(KEY_MOBILE, null)?.trim().orEmpty()
        val firstName = preferences.getString(KEY_FIRST_NAME, null)?.trim().orEmpty()
        val lastName = preferences.getString(KEY_LAST_NAME, null)?.trim().orEmpty()
        // The user is rebuilt only when a non-blank mobile is stored. Missing names become empty,
        // and the national code and birth date are not trimmed and may be null.
        val user =
            mobile.takeIf { it.isNotBlank() }?.let {
                SessionUser(
                    firstName = firstName,
                    lastName = lastName,
                    mobile = it,
                    nationalCode = preferences.getString(KEY_NATIONAL_CODE, null),
                    birthDate = preferences.getString(KEY_BIRTH_DATE, null)
                )
            }
        return SavedSession(token = token, user = user)
    }

    fun clear() {
        // Removes every key in this preferences file, not only the keys that save writes.
        preferences.edit().clear().apply()
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_FIRST_NAME = "first_name"
        const val KEY_LAST_NAME = "last_name"
        const val KEY_MOBILE = "mobile"
        const val KEY_NATIONAL_CODE = "national_code"
        const val KEY_BIRTH_DATE = "birth_date"
    }
}
