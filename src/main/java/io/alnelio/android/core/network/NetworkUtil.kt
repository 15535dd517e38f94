/*
 * Holds shared header names and JSON content-type values, and turns an HttpResponse into either a
 * parsed object or a NetworkException. For non-2xx codes, resolveBody takes the server's error
 * text from getErrorMessage.
 */
package io.alnelio.android.core.network

import io.alnelio.android.core.common.util.JsonParser
import org.json.JSONException
import org.json.JSONObject

internal const val HEADER_CONTENT_TYPE = "Content-Type"

internal const val HEADER_EMPLOYEE_ID = "Emp-Id"

internal const val HEADER_ORGANIZATION_ID = "Organization-Id"

internal const val HEADER_PID_TOKEN = "Pidtoken"

internal const val KEY_HTTP_RESPONSE_ERROR_MESSAGE = "user_error"

internal const val MEDIA_TYPE_JSON = "application/json"

internal val CHARSET = Charsets.UTF_8.name()

internal val CONTENT_TYPE_JSON = "$MEDIA_TYPE_JSON; charset=$CHARSET"

/**
 * Reads the user_error string from a JSON body; a null body, unparsable JSON or a missing key all
 * give null.
 */
internal fun HttpResponse.getErrorMessage() = try {
    checkNotNull(body) { "Error body cannot be null" }
            .let(::JSONObject)
            .getString(KEY_HTTP_RESPONSE_ERROR_MESSAGE)
} catch (_: Exception) {
    null
}

/**
 * A blank body fails even on a 2xx code, and so does malformed JSON or a null parse result. For
 * example, code 400 with user_error "Invalid PIN" throws NetworkException("Invalid PIN").
 */
@Throws(NetworkException::class)
internal fun <T : Any> HttpResponse.resolveBody(jsonParser: JsonParser<out T?>): T {
    if (body.isNullOrBlank()) throw NetworkException("Bad response")
    if (isSuccessful) {
        return try {
            jsonParser.parse(JSONObject(body))
                    ?: throw NetworkException("Bad response")
        } catch (e: JSONException) {
            throw NetworkException("Bad response")
        }
    } else {
        throw NetworkException(getErrorMessage() ?: "Bad response")
    }
}
