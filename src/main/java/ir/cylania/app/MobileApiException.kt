/*
 * Carries the HTTP status code alongside the error message.
 */
package ir.cylania.app

class MobileApiException(
    val statusCode: Int,
    override val message: String,
) : Exception(message)
