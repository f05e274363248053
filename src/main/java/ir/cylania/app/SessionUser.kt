/*
 * Holds a user's names, mobile number and optional identity details.
 */
package ir.cylania.app

data class SessionUser(
    val firstName: String,
    val lastName: String,
    val mobile: String,
    val nationalCode: String? = null,
    val birthDate: String? = null
) {
    /**
     * Trimming removes the joining space when either name is empty.
     */
    val fullName: String
        get() = listOf(firstName, lastName).joinToString(" ").trim()
}
