/*
 * A restored login: a token plus the user, or null when none is stored.
 */
package ir.cylania.app

data class SavedSession(val token: String, val user: SessionUser?)
