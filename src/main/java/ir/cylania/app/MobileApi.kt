/*
 * Turns JSON responses into app DTOs without throwing on missing fields. The require helpers swap
 * an absent or non-object "data" or key for an empty object or array, the to-DTO mappers read
 * fields with opt calls that fall back to "", 0, false or null, and the list mappers build a DTO
 * for each array element. The mappers rely on optStringOrNull and optNullableToString at the end
 * of the file for optional values.
 */
package ir.cylania.app

import org.json.JSONArray
import org.json.JSONObject

/**
 * Despite the name nothing throws; a missing or mistyped "data" yields an empty object that
 * callers read as all defaults.
 */
internal fun requireDataObject(json: JSONObject): JSONObject = json.optJSONObject("data") ?: JSONObject()

internal fun requireDataArray(json: JSONObject): JSONArray = json.optJSONArray("data") ?: JSONArray()

internal fun requireObject(json: JSONObject, key: String): JSONObject = json.optJSONObject(key) ?: JSONObject()

internal fun JSONObject.toUserDto(): MobileUserDto {
    // If full_name is blank it is built from the parts, e.g. first "Ali" with no last name gives
    // "Ali " trimmed to "Ali"; with neither part it is "".
    val fullName = optString("full_name").ifBlank {
        buildString {
            append(optString("first_name"))
            append(" ")
            append(optString("last_name"))
        }.trim()
    }

    return MobileUserDto(
        firstName = optString("first_name"),
        lastName = optString("last_name"),
        fullName = fullName,
        mobile = optString("mobile"),
        nationalCode = optStringOrNull("national_code"),
        birthDate = optStringOrNull("birth_date"),
    )
}

internal fun JSONObject.toTravelRequestDto(): MobileTravelRequestDto {
    val origin = optJSONObject("origin") ?: JSONObject()
    val destination = optJSONObject("destination") ?: JSONObject()
    // Owner is left nullable so the owner fields become null rather than empty strings when the
    // object is absent.
    val owner = optJSONObject("owner")

    return MobileTravelRequestDto(
        id = opt("id")?.toString().orEmpty(),
        ownerName = owner?.optStringOrNull("full_name"),
        ownerMobile = owner?.optStringOrNull("mobile"),
        vehicleType = optString("vehicle_type"),
        passengerCount = optNullableToString("passenger_count"),
        serviceFor = optStringOrNull("service_for"),
        originProvince = origin.optString("province_name"),
        originCity = origin.optString("city_name"),
        destinationProvince = destination.optString("province_name"),
        destinationCity = destination.optString("city_name"),
        daysCount = optNullableToString("days_count"),
        serviceType = optStringOrNull("service_type"),
        description = optStringOrNull("description"),
        createdAtJalali = optStringOrNull("created_at_jalali"),
        status = optString("status"),
        canClose = optBoolean("can_close", false),
    )
}

internal fun JSONObject.toAppVersionDto(): MobileAppVersionDto {
    return MobileAppVersionDto(
        id = optInt("id"),
        versionName = optString("version_name"),
        versionCode = optInt("version_code"),
        releaseNotes = optString("release_notes"),
        isForceUpdate = optBoolean("is_force_update", false),
        downloadUrl = optString("download_url"),
        uploadedAtJalali = optStringOrNull("uploaded_at_jalali"),
        updatedAtJalali = optStringOrNull("updated_at_jalali"),
    )
}

internal fun JSONObject.toSupportTicketDto(): MobileSupportTicketDto {
    return MobileSupportTicketDto(
        id = opt("id")?.toString().orEmpty(),
        subject = optString("subject"),
        description = optString("description"),
        createdAtJalali = optStringOrNull("created_at_jalali"),
        status = optString("status"),
        responseText = optStringOrNull("response_text"),
        canClose = optBoolean("can_close", false),
    )
}

internal fun JSONArray?.toOptions(): List<MobileOptionDto> {
    if (this == null) return emptyList()

    return buildList {
        for (index in 0 until length()) {
            // Elements that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            val item = optJSONObject(index) ?: continue
            add(
                MobileOptionDto(
                    value = item.optString("value"),
                    label = item.optString("label").ifBlank { item.optString("value") },
                )
            )
        }
    }
}

/**
 * Unlike the other list mappers this receiver is non-null, so callers must already hold an array.
 */
internal fun JSONArray.toLocations(): List<MobileLocationDto> {
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            add(
                MobileLocationDto(
                    id = item.optInt("id"),
                    name = item.optString("name"),
                )
            )
        }
    }
}

internal fun JSONArray?.toTravelRequests(): List<MobileTravelRequestDto> {
    if (this == null) return emptyList()

    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            add(item.toTravelRequestDto())
        }
    }
}

internal fun JSONArray?.toSupportTickets(): List<MobileSupportTicketDto> {
    if (this == null) return emptyList()

    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            add(item.toSupportTicketDto())
        }
    }
}

internal fun String.toJsonObjectOrNull(): JSONObject? {
    // Any parse failure, including malformed or non-object text, is turned into null instead of an
    // exception.
    return runCatching { JSONObject(this) }.getOrNull()
}

internal fun JSONObject.optStringOrNull(key: String): String? {
    val value = opt(key)
    if (value == null || value == JSONObject.NULL) {
        return null
    }

    // Values are trimmed and a blank result becomes null, so optional text fields never carry ""
    // or only whitespace.
    return value.toString().trim().takeIf { it.isNotBlank() }
}

internal fun JSONObject.optNullableToString(key: String): String? {
    val value = opt(key)
    if (value == null || value == JSONObject.NULL) {
        return null
    }

    // Unlike optStringOrNull, the value is neither trimmed nor blank-checked, so "" stays "".
    return value.toString()
}
