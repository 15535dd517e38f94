/*
 * Sends profile add and verify requests to the registration backend and turns the replies into
 * Result values. Default builds a JSON POST for each call, sends it on the work dispatcher through
 * the injected HTTP client, and parses the response body with a model-specific parser. Network
 * failures become Result.Failure carrying the exception's message. The two calls share no state
 * and can be made in any order.
 */
package io.alnelio.android.core.profileregistration

import io.alnelio.android.core.model.AddProfileParams
import io.alnelio.android.core.model.AddedProfileData
import io.alnelio.android.core.model.VerifiedProfileData
import io.alnelio.android.core.model.VerifyProfileParams
import io.alnelio.android.core.model.parser.AddedProfileDataJsonParser
import io.alnelio.android.core.model.parser.RegisteredDatasetJsonParser
import io.alnelio.android.core.model.parser.VerifiedProfileDataJsonParser
import io.alnelio.android.core.network.CONTENT_TYPE_JSON
import io.alnelio.android.core.network.HEADER_CONTENT_TYPE
import io.alnelio.android.core.network.HttpMethod
import io.alnelio.android.core.network.HttpRequest
import io.alnelio.android.core.network.NetworkException
import io.alnelio.android.core.network.AlneLioHttpClient
import io.alnelio.android.core.network.resolveBody
import io.alnelio.android.core.util.AlneLioJsonUtil
import io.alnelio.android.core.util.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal interface ProfileRegistrationService {
    suspend fun addProfile(addProfileParams: AddProfileParams): Result<AddedProfileData>

    suspend fun verifyProfile(verifyProfileParams: VerifyProfileParams): Result<VerifiedProfileData>

    /**
     * workDispatcher defaults to Dispatchers.Default, so request building, sending and parsing run
     * off the caller's dispatcher; passing another dispatcher changes where that work runs.
     */
    class Default(
            private val alneLioHttpClient: AlneLioHttpClient,
            private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
    ) : ProfileRegistrationService {

        override suspend fun addProfile(addProfileParams: AddProfileParams): Result<AddedProfileData> =
                withContext(workDispatcher) {
                    // Built outside the try, so an exception while serializing the params
                    // propagates instead of becoming a Failure.
                    val request = createAddProfileRequest(addProfileParams)
                    try {
                        val response = alneLioHttpClient.send(request)

                        // Only NetworkException is caught; any other exception thrown by send or
                        // by resolveBody propagates to the caller.
                        Result.Success(response.resolveBody(AddedProfileDataJsonParser()))
                    } catch (networkException: NetworkException) {
                        // localizedMessage can be null, so a fixed fallback keeps the Failure
                        // message non-null.
                        Result.Failure(networkException.localizedMessage ?: "Failed to add profile")
                    }
                }

        override suspend fun verifyProfile(verifyProfileParams: VerifyProfileParams): Result<VerifiedProfileData> =
                withContext(workDispatcher) {
                    val request = createVerifyProfileRequest(verifyProfileParams)
                    try {
                        val response = alneLioHttpClient.send(request)

                        // A new verified-data parser is built on each call and given its own
                        // RegisteredDatasetJsonParser.
                        Result.Success(response.resolveBody(VerifiedProfileDataJsonParser(RegisteredDatasetJsonParser())))
                    } catch (networkException: NetworkException) {
                        Result.Failure(networkException.localizedMessage ?: "Failed to verify profile")
                    }
                }

        // Adds a JSON Content-Type pair to the default headers and sends the params map as a
        // serialized JSON object.
        private fun createAddProfileRequest(addProfileParams: AddProfileParams): HttpRequest {
            return HttpRequest(
                    url = BASE_URL + ENDPOINT_ADD_PROFILE,
                    method = HttpMethod.POST,
                    headers = HttpRequest.DEFAULT_HEADERS + (HEADER_CONTENT_TYPE to CONTENT_TYPE_JSON),
                    body = AlneLioJsonUtil.mapToJsonObject(addProfileParams.toParamsMap()).toString()
            )
        }

        // Same shape as the add request, differing only in the endpoint path and the params type.
        private fun createVerifyProfileRequest(verifyProfileParams: VerifyProfileParams): HttpRequest {
            return HttpRequest(
                    url = BASE_URL + ENDPOINT_VERIFY_PROFILE,
                    method = HttpMethod.POST,
                    headers = HttpRequest.DEFAULT_HEADERS + (HEADER_CONTENT_TYPE to CONTENT_TYPE_JSON),
                    body = AlneLioJsonUtil.mapToJsonObject(verifyProfileParams.toParamsMap()).toString()
            )
        }

        // Each request URL is the base URL concatenated with an endpoint path, so the base keeps
        // its trailing slash and the endpoints start without one.
        companion object {
            private const val BASE_URL = "https://staging.service.example/api/v1/"
            private const val ENDPOINT_ADD_PROFILE = "organizations/employees/profile"
            private const val ENDPOINT_VERIFY_PROFILE = "organizations/employees/verify-osm"
        }
    }
}
