/*
 * Sends the swift login completion to the server over the injected HTTP client and turns the
 * outcome into a success or error result. The request carries the default headers plus JSON
 * content type, organization, employee and token headers. Its JSON body holds the authentication
 * id and every required dataset, each as a public id and data map. A non-successful response and a
 * caught NetworkException both become an Error result with a message, so callers get a result
 * instead of that exception.
 */
package io.alnelio.android.core.swiftlogin.domain.onlinelogin.adapter

import io.alnelio.android.core.common.domain.dto.DatasetPublicIdAndData
import io.alnelio.android.core.common.util.AlneLioJsonUtil
import io.alnelio.android.core.network.CONTENT_TYPE_JSON
import io.alnelio.android.core.network.HEADER_CONTENT_TYPE
import io.alnelio.android.core.network.HEADER_EMPLOYEE_ID
import io.alnelio.android.core.network.HEADER_ORGANIZATION_ID
import io.alnelio.android.core.network.HEADER_PID_TOKEN
import io.alnelio.android.core.network.HttpMethod
import io.alnelio.android.core.network.HttpRequest
import io.alnelio.android.core.network.NetworkException
import io.alnelio.android.core.network.AlneLioHttpClient
import io.alnelio.android.core.network.getErrorMessage
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.OnlineLoginRequestor

internal class DefaultOnlineLoginRequestor(
    private val alneLioHttpClient: AlneLioHttpClient
) : OnlineLoginRequestor {

    override suspend fun request(onlineLoginRequest: OnlineLoginRequestor.OnlineLoginRequest): OnlineLoginRequestor.OnlineLoginResult {
        val request = createHttpRequest(onlineLoginRequest)

        return try {
            val response = alneLioHttpClient.send(request)
            if (response.isSuccessful) {
                OnlineLoginRequestor.OnlineLoginResult.Success
            } else {
                // Uses the response's own error message when it has one, or the fixed text
                // otherwise.
                OnlineLoginRequestor.OnlineLoginResult.Error(response.getErrorMessage() ?: "Bad response")
            }
        } catch (e: NetworkException) {
            // Only NetworkException is turned into a result; any other exception from send passes
            // to the caller.
            OnlineLoginRequestor.OnlineLoginResult.Error(e.localizedMessage ?: "Login failed")
        }
    }

    private fun createHttpRequest(onlineLoginRequest: OnlineLoginRequestor.OnlineLoginRequest): HttpRequest {
        // Map plus lets the right-hand entries win, so these four values replace any default
        // header with the same name.
        val headers = HttpRequest.DEFAULT_HEADERS + mapOf(
            HEADER_CONTENT_TYPE to CONTENT_TYPE_JSON,
            HEADER_ORGANIZATION_ID to onlineLoginRequest.organizationId,
            HEADER_EMPLOYEE_ID to onlineLoginRequest.userId,
            HEADER_PID_TOKEN to onlineLoginRequest.pidToken
        )

        val body = AlneLioJsonUtil.mapToJsonObject(
            mapOf(
                PARAM_KEY_LOGIN_REQUEST_ID to onlineLoginRequest.authenticationId,
                PARAM_KEY_DATASETS to onlineLoginRequest.requiredDatasets.map(::toParamsMap)
            )
        ).toString()

        // The full URL is the client's base URL joined directly to the endpoint path.
        return HttpRequest(url = AlneLioHttpClient.ALNELIO_BASE_URL + ENDPOINT_SWIFT_LOGIN,
            method = HttpMethod.POST,
            headers = headers,
            body = body)
    }

    private companion object {

        const val ENDPOINT_SWIFT_LOGIN = "swift/complete"

        const val PARAM_KEY_LOGIN_REQUEST_ID = "qr_id"
        const val PARAM_KEY_DATASETS = "datasets"
        const val PARAM_KEY_PUBLIC_ID = "public_id"
        const val PARAM_KEY_DATA = "data"

        /**
         * Builds one body entry per dataset, with the data bytes decoded as UTF-8 text by Kotlin's
         * String constructor.
         */
        fun toParamsMap(datasetPublicIdAndData: DatasetPublicIdAndData) = mapOf(
            PARAM_KEY_PUBLIC_ID to datasetPublicIdAndData.publicId,
            PARAM_KEY_DATA to String(datasetPublicIdAndData.data)
        )
    }
}
