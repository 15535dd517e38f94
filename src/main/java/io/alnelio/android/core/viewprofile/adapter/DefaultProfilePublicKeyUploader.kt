/*
 * Turns a profile public-key upload request into a JSON POST and sends it through the HTTP client,
 * reporting the outcome as Success or Error. `upload` first calls `createHttpRequest`, which
 * builds the headers, body and URL from the request's fields. It then sends the request and maps a
 * failed response or a `NetworkException` to an Error with a fallback message.
 */
package io.alnelio.android.core.viewprofile.adapter

import io.alnelio.android.core.common.domain.dto.PrimaryDataset
import io.alnelio.android.core.common.util.AlneLioJsonUtil
import io.alnelio.android.core.cryptography.encodeToBase64String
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
import io.alnelio.android.core.viewprofile.domain.ProfilePublicKeyUploader
import io.alnelio.android.core.viewprofile.domain.ProfilePublicKeyUploader.ProfilePublicKeyUploadRequest
import io.alnelio.android.core.viewprofile.domain.ProfilePublicKeyUploader.ProfilePublicKeyUploadResult

internal class DefaultProfilePublicKeyUploader(
    private val alneLioHttpClient: AlneLioHttpClient
) : ProfilePublicKeyUploader {
    /**
     * A response that is not successful becomes Error with its error message, or "Bad response" if
     * there is none. A `NetworkException` becomes Error with its message, or "Upload failed". Only
     * `NetworkException` is caught, so any other exception reaches the caller.
     */
    override suspend fun upload(profilePublicKeyUploadRequest: ProfilePublicKeyUploadRequest): ProfilePublicKeyUploadResult {

        val httpRequest = profilePublicKeyUploadRequest.createHttpRequest()

        try {
            val httpResponse = alneLioHttpClient.send(httpRequest)
            return if (httpResponse.isSuccessful) {
                ProfilePublicKeyUploadResult.Success
            } else {
                ProfilePublicKeyUploadResult.Error(
                    httpResponse.getErrorMessage() ?: "Bad response"
                )
            }
        } catch (networkException: NetworkException) {
            return ProfilePublicKeyUploadResult.Error(
                networkException.localizedMessage ?: "Upload failed"
            )
        }
    }

    private fun ProfilePublicKeyUploadRequest.createHttpRequest(): HttpRequest {

        // Map `+` lets the right-hand entries win, so any key present in both the defaults and
        // these request headers takes this request's value.
        val headers =
            HttpRequest.DEFAULT_HEADERS + mapOf(
                HEADER_CONTENT_TYPE to CONTENT_TYPE_JSON,
                HEADER_ORGANIZATION_ID to organizationId,
                HEADER_EMPLOYEE_ID to userId,
                HEADER_PID_TOKEN to pidToken
            )

        // The public key and signature are Base64-encoded. `primaryDatasetData` is parsed into a
        // `PrimaryDataset`, and only its four user fields are sent, as a nested map under
        // `primary_dataset`.
        val requestBody =
            mapOf<String, Any>(
                PARAM_KEY_PUBLIC_KEY to profilePublicKey.encodeToBase64String(),
                PARAM_KEY_DATA to keyUploadData,
                PARAM_KEY_SIGNATURE to keyUploadSignature.encodeToBase64String(),
                PARAM_KEY_PRIMARY_DATASET to PrimaryDataset.fromData(
                    primaryDatasetData
                ).run {
                    mapOf(
                        PARAM_KEY_USER_FULL_NAME to userFullName,
                        PARAM_KEY_USER_CORPORATE_EMAIL to userCorporateEmail,
                        PARAM_KEY_USER_PERSONAL_EMAIL to userPersonalEmail,
                        PARAM_KEY_USER_PHONE to userPhone
                    )
                }
            )

        val jsonBody = AlneLioJsonUtil.mapToJsonObject(requestBody)

        // This is plain string concatenation, so no separator is added between the base URL and
        // the endpoint.
        val url = AlneLioHttpClient.ALNELIO_BASE_URL + ENDPOINT_UPLOAD_PROFILE_PUBLIC_KEY

        return HttpRequest(
            url,
            HttpMethod.POST,
            headers,
            body = jsonBody.toString()
        )
    }

    private companion object {
        const val ENDPOINT_UPLOAD_PROFILE_PUBLIC_KEY = "organizations/employees/publickey"

        const val PARAM_KEY_PUBLIC_KEY = "public_key"
        const val PARAM_KEY_DATA = "data"
        const val PARAM_KEY_SIGNATURE = "signature"
        const val PARAM_KEY_PRIMARY_DATASET = "primary_dataset"

        /**
         * The nested dataset keys use spaces and capitals, unlike the snake_case top-level keys,
         * and are sent exactly as written.
         */
        const val PARAM_KEY_USER_FULL_NAME = "Full Name"
        const val PARAM_KEY_USER_CORPORATE_EMAIL = "Corporate Email"
        const val PARAM_KEY_USER_PERSONAL_EMAIL = "Personal Email"
        const val PARAM_KEY_USER_PHONE = "Phone Number"
    }
}
