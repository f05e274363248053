/*
 * Wraps a JSON-over-HTTP mobile backend in suspend functions for sign-in, registration, app
 * version checks, installation pings, profile, dashboard, locations, travel requests and support
 * tickets. Each public method builds an optional JSON body and a path, then calls the private
 * request function, which does the HTTP exchange on the IO dispatcher. request returns the parsed
 * response object or throws MobileApiException. Public methods then map the payload into DTOs.
 * Sign-in flows take two calls: an OTP request returns a challenge id, which the caller later
 * passes to a verify method with the received code.
 */
package ir.cylania.app

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * baseUrl is joined with every endpoint path by resolveUrl, so it may end with or without a slash.
 */
class MobileApiClient(private val baseUrl: String) {

    /**
     * The returned challengeId is what verifyOtp later expects together with the same mobile
     * number and the received code.
     */
    suspend fun requestLoginOtp(mobile: String?): MobileOtpChallenge {
        val body = JSONObject().put("mobile", mobile)
        val payload = requireDataObject(request("POST", "auth/login/request-otp", body = body))
        return MobileOtpChallenge(
            challengeId = payload.optString("challenge_id"),
            expiresAt = payload.optStringOrNull("expires_at"),
        )
    }

    /**
     * Sends the national code along with the mobile number; the resulting challenge is meant for
     * verifyRegisterOtp rather than verifyOtp.
     */
    suspend fun requestRegisterOtp(mobile: String?, nationalCode: String?): MobileOtpChallenge {
        val body = JSONObject()
            .put("mobile", mobile)
            .put("national_code", nationalCode)
        val payload = requireDataObject(request("POST", "auth/register/request-otp", body = body))
        return MobileOtpChallenge(
            challengeId = payload.optString("challenge_id"),
            expiresAt = payload.optStringOrNull("expires_at"),
        )
    }

    /**
     * Shares the verify-otp endpoint with verifyRegisterOtp, but the caller chooses purpose here,
     * and the payload is read as a session token plus a required user object.
     */
    suspend fun verifyOtp(challengeId: String?, purpose: String?, mobile: String?, code: String?): MobileSessionDto {
        val body = JSONObject()
            .put("challenge_id", challengeId)
            .put("purpose", purpose)
            .put("mobile", mobile)
            .put("code", code)
        val payload = requireDataObject(request("POST", "auth/verify-otp", body = body))
        return MobileSessionDto(
            token = payload.optString("token"),
            user = requireObject(payload, "user").toUserDto(),
        )
    }

    /**
     * Fixes purpose to "register" and reads a registration token and identity fields instead of a
     * session; that token is the input completeRegistration needs.
     */
    suspend fun verifyRegisterOtp(challengeId: String?, mobile: String?, code: String?): MobileRegistrationPreviewDto {
        val body = JSONObject()
            .put("challenge_id", challengeId)
            .put("purpose", "register")
            .put("mobile", mobile)
            .put("code", code)
        val payload = requireDataObject(request("POST", "auth/verify-otp", body = body))
        return MobileRegistrationPreviewDto(
            registrationToken = payload.optString("registration_token"),
            firstName = payload.optString("first_name"),
            lastName = payload.optString("last_name"),
            mobile = payload.optString("mobile"),
            nationalCode = payload.optString("national_code"),
        )
    }

    /**
     * Exchanges the registration token and the confirmed names for a full session, parsed the same
     * way as in verifyOtp.
     */
    suspend fun completeRegistration(registrationToken: String?, firstName: String?, lastName: String?): MobileSessionDto {
        val body = JSONObject()
            .put("registration_token", registrationToken)
            .put("first_name", firstName)
            .put("last_name", lastName)
        val payload = requireDataObject(request("POST", "auth/register/complete", body = body))
        return MobileSessionDto(
            token = payload.optString("token"),
            user = requireObject(payload, "user").toUserDto(),
        )
    }

    suspend fun getAppVersionCheck(installedVersionCode: Int, installedVersionName: String?): MobileAppVersionCheckDto {
        // The name is URL-encoded because it goes into the query string; for example "1.2 beta" is
        // sent as "1.2+beta". The integer code needs no encoding.
        val versionName = URLEncoder.encode(installedVersionName, StandardCharsets.UTF_8.name())
        val response = requireDataObject(
            request("GET", "app/version-check?installed_version_code=$installedVersionCode&installed_version_name=$versionName")
        )
        // A missing update object becomes an empty one, so both flags then default to false
        // instead of failing.
        val update = response.optJSONObject("update") ?: JSONObject()
        return MobileAppVersionCheckDto(
            currentVersion = response.optJSONObject("current_version")?.toAppVersionDto(),
            latestVersion = response.optJSONObject("latest_version")?.toAppVersionDto(),
            isUpdateAvailable = update.optBoolean("available", false),
            isForceUpdate = update.optBoolean("force", false),
        )
    }

    suspend fun pingInstallation(
        installationId: String?,
        packageName: String?,
        versionName: String?,
        versionCode: Int,
        deviceName: String?,
    ) {
        val body = JSONObject()
            .put("installation_id", installationId)
            .put("package_name", packageName)
            .put("version_name", versionName)
            .put("version_code", versionCode)
        // A null or blank device name leaves the key out of the body entirely rather than sending
        // an empty value.
        if (!deviceName.isNullOrBlank()) body.put("device_name", deviceName)

        // The response body is discarded; only an error thrown by request reaches the caller.
        request("POST", "app/installations/ping", body = body)
    }

    suspend fun logout(token: String?) {
        // Only the bearer token is sent, with no body, and the result is ignored.
        request("POST", "auth/logout", token = token)
    }

    suspend fun getProfile(token: String?): MobileUserDto {
        // An empty path resolves to baseUrl plus a trailing slash, so the profile is read from the
        // API root itself.
        return requireDataObject(request("GET", "", token)).toUserDto()
    }

    suspend fun getBootstrap(token: String?): MobileBootstrapDto {
        val payload = requireDataObject(request("GET", "bootstrap", token))
        val options = requireObject(payload, "request_options")
        // If the app object is missing, orEmpty turns the null name into an empty string. That
        // empty string, like a blank name, then falls back to a fixed default.
        return MobileBootstrapDto(
            appName = payload.optJSONObject("app")?.optString("name").orEmpty().ifBlank { "راه یار" },
            vehicleTypes = options.optJSONArray("vehicle_types").toOptions(),
            serviceForOptions = options.optJSONArray("service_for").toOptions(),
            serviceTypeOptions = options.optJSONArray("service_types").toOptions(),
        )
    }

    suspend fun getDashboard(token: String?): MobileDashboardDto {
        val payload = requireDataObject(request("GET", "dashboard", token))
        // Stats are required, but latest_request is optional, so latestRequestDate is null when
        // the user has no request.
        val stats = requireObject(payload, "stats")
        return MobileDashboardDto(
            myRequestsCount = stats.optInt("my_requests_count"),
            marketRequestsCount = stats.optInt("market_requests_count"),
            supportTicketsCount = stats.optInt("support_tickets_count"),
            latestRequestDate = payload.optJSONObject("latest_request")?.optStringOrNull("created_at_jalali"),
        )
    }

    suspend fun getProvinces(token: String?): List<MobileLocationDto> {
        return requireDataArray(request("GET", "locations/provinces", token)).toLocations()
    }

    suspend fun getCities(token: String?, provinceId: Int): List<MobileLocationDto> {
        return requireDataArray(request("GET", "locations/provinces/$provinceId/cities", token)).toLocations()
    }

    suspend fun getRequests(token: String?, scope: String?, perPage: Int = 50): List<MobileTravelRequestDto> {
        // scope and perPage are put into the query string as given; perPage defaults to 50.
        val payload = requireDataObject(request("GET", "requests?scope=$scope&per_page=$perPage", token))
        return payload.optJSONArray("items").toTravelRequests()
    }

    suspend fun getRequest(token: String?, requestId: String?): MobileTravelRequestDto {
        return requireDataObject(request("GET", "requests/$requestId", token)).toTravelRequestDto()
    }

    suspend fun createRequest(token: String?, payload: TravelRequestPayload): MobileTravelRequestDto {
        val body = JSONObject()
            .put("vehicle_type", payload.vehicleType)
            .put("origin_province_id", payload.originProvinceId)
            .put("origin_city_id", payload.originCityId)
            .put("destination_province_id", payload.destinationProvinceId)
            .put("destination_city_id", payload.destinationCityId)
        // Optional fields are added only when present: null counts and null or blank strings leave
        // their keys out, so the server sees them as absent rather than empty.
        payload.passengerCount?.let { body.put("passenger_count", it) }
        if (!payload.serviceFor.isNullOrBlank()) body.put("service_for", payload.serviceFor)
        payload.daysCount?.let { body.put("days_count", it) }
        if (!payload.serviceType.isNullOrBlank()) body.put("service_type", payload.serviceType)
        if (!payload.description.isNullOrBlank()) body.put("description", payload.description)

        val response = request("POST", "requests", token = token, body = body)
        return requireDataObject(response).toTravelRequestDto()
    }

    suspend fun closeRequest(token: String?, requestId: String?): MobileTravelRequestDto {
        // No body is sent; the updated request is read back from the response.
        val response = request("PATCH", "requests/$requestId/close", token = token)
        return requireDataObject(response).toTravelRequestDto()
    }

    suspend fun getSupportTickets(token: String?, perPage: Int = 50): List<MobileSupportTicketDto> {
        // Lists only the first page, whose size is set by perPage (default 50), and maps its items
        // array.
        return requireDataObject(request("GET", "support-tickets?per_page=$perPage", token))
            .optJSONArray("items")
            .toSupportTickets()
    }

    suspend fun createSupportTicket(token: String?, subject: String?, description: String?): MobileSupportTicketDto {
        val body = JSONObject()
            .put("subject", subject)
            .put("description", description)
        val response = request("POST", "support-tickets", token = token, body = body)
        return requireDataObject(response).toSupportTicketDto()
    }

    private suspend fun request(
        method: String,
        path: String,
        token: String? = null,
        body: JSONObject? = null,
    ): JSONObject = withContext(Dispatchers.IO) {
        // Timeouts are in milliseconds, so 20 s each for connecting and for reading. The
        // Authorization header is set only when a token is given, including an empty one.
        val connection = (URL(resolveUrl(path)).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 20_000
            readTimeout = 20_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("User-Agent", "CylaniaAndroid/${BuildConfig.VERSION_NAME}")
            if (token != null) {
                setRequestProperty("Authorization", "Bearer $token")
            }
            doInput = true
        }

        try {
            // doOutput is turned on only when there is a body. The body must be written and closed
            // before responseCode is read, because reading the status completes the request.
            if (body != null) {
                connection.doOutput = true
                BufferedWriter(OutputStreamWriter(connection.outputStream, StandardCharsets.UTF_8)).use { writer ->
                    writer.write(body.toString())
                }
            }

            val statusCode = connection.responseCode
            // Non-2xx responses are read from errorStream, which can be null. In that case text
            // becomes an empty string.
            val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.let { BufferedReader(InputStreamReader(it, StandardCharsets.UTF_8)) }?.use { it.readText() }.orEmpty()
            // An empty or non-JSON body becomes an empty object, so the checks below and
            // extractMessage still work.
            val json = text.toJsonObjectOrNull() ?: JSONObject()

            // A response fails on a non-2xx status, or when success is explicitly false. A missing
            // success key counts as true. For example, status 200 with
            // {"success":false,"message":"x"} throws MobileApiException(200, "x").
            if (statusCode !in 200..299 || !json.optBoolean("success", true)) {
                throw MobileApiException(statusCode, extractMessage(json, statusCode))
            }

            json
        } catch (error: MobileApiException) {
            throw error
        } catch (error: Exception) {
            throw MobileApiException(-1, "اتصال به سرور برقرار نشد. اینترنت یا آدرس سرویس را بررسی کنید.")
        } finally {
            // Runs on success and on every failure path, so the connection is released either way.
            connection.disconnect()
        }
    }

    private fun resolveUrl(path: String): String {
        // Exactly one slash joins the two parts. For example, base "x/api/" with "/bootstrap"
        // gives "x/api/bootstrap", and base "x/api" with "bootstrap" gives the same.
        return baseUrl.trimEnd('/') + "/" + path.trimStart('/')
    }

    /**
     * Picks the message in this order: the first field error, then the text for error_code, then
     * the cleaned-up message, then a fixed 401 text, then a generic text.
     */
    private fun extractMessage(json: JSONObject, statusCode: Int): String {
        val errors = json.optJSONObject("errors")
        // Only the first non-empty error list is considered
        var firstError: String? = null
        if (errors != null) {
            // Keys are visited in whatever order errors.keys() yields them, so with several
            // failing fields the chosen one depends on that order.
            val keys = errors.keys()
            while (keys.hasNext()) {
                val arr = errors.optJSONArray(keys.next())
                if (arr != null && arr.length() > 0) {
                    // The loop stops at the first non-empty array even if its first item is blank;
                    // a blank firstError then passes on to the error_code branch.
                    firstError = arr.optString(0)
                    break
                }
            }
        }
        val errorCode = json.optString("error_code").trim()
        val message = json.optString("message").trim()
        return when {
            !firstError.isNullOrBlank() -> firstError
            // The server message is passed along so that an unrecognised code can still show it.
            errorCode.isNotBlank() -> managedErrorMessage(errorCode, message)
            message.isNotBlank() -> sanitizeProviderMessage(message)
            // This branch is reached only when the body had no usable errors, error_code or
            // message, for example a 401 with an empty body.
            statusCode == 401 -> "نشست کاربری شما معتبر نیست. دوباره وارد شوید."
            else -> "درخواست با خطا مواجه شد."
        }
    }


    /**
     * Known error codes always get fixed local texts. Unknown codes fall back to the server
     * message, or to the generic text when that is blank.
     */
    private fun managedErrorMessage(errorCode: String, message: String): String {
        // The mapped text takes precedence over the server's own message
        return when (errorCode) {
            "identity_shahkar_unavailable" -> "در حال حاضر استعلام شاهکار انجام نشد. چند دقیقه دیگر دوباره تلاش کنید."
            "identity_shahkar_configuration_error" -> "تنظیمات سرویس شاهکار کامل نیست. لطفا با پشتیبانی تماس بگیرید."
            "identity_shahkar_permission_denied" -> "سرویس شاهکار در حال حاضر برای این سامانه فعال نیست. لطفا با پشتیبانی تماس بگیرید."
            "identity_person_info_unavailable" -> "در حال حاضر استعلام مشخصات هویتی انجام نشد. چند دقیقه دیگر دوباره تلاش کنید."
            "identity_person_info_configuration_error" -> "تنظیمات استعلام مشخصات هویتی کامل نیست. لطفا با پشتیبانی تماس بگیرید."
            "identity_person_info_permission_denied" -> "استعلام مشخصات هویتی در حال حاضر برای این سامانه فعال نیست. لطفا با پشتیبانی تماس بگیرید."
            "identity_person_info_not_verified" -> "مشخصات هویتی وارد شده تایید نشد. لطفا اطلاعات را بررسی کنید."
            else -> message.ifBlank { "درخواست با خطا مواجه شد." }
        }
    }

    /**
     * Matching is case-insensitive because the message is lowercased first. Messages containing
     * the listed phrases are replaced with fixed texts, and all others are returned unchanged.
     */
    private fun sanitizeProviderMessage(message: String): String {
        val lower = message.lowercase()
        return when {
            lower.contains("trust level") || lower.contains("سطح دسترسی") -> "استعلام مشخصات هویتی در حال حاضر برای این سامانه فعال نیست. لطفا با پشتیبانی تماس بگیرید."
            lower.contains("invalid token") || lower.contains("unauthorized") -> "تنظیمات سرویس استعلام کامل نیست. لطفا با پشتیبانی تماس بگیرید."
            else -> message
        }
    }

}
