/*
 * Registers a new employee profile with the backend by sending a JSON POST and turning the reply
 * into a gateway result. registerProfile has createHttpRequest build the request and sends it
 * through the injected HTTP client. It then parses the body with RegisterProfileResponseJsonParser
 * and wraps the parsed ids in Success. A NetworkException raised while sending or parsing becomes
 * an Error instead of being thrown.
 */
package io.alnelio.android.core.addprofile.adapter

import io.alnelio.android.core.addprofile.adapter.model.parser.RegisterProfileResponseJsonParser
import io.alnelio.android.core.addprofile.domain.ProfileRegistrationGateway
import io.alnelio.android.core.common.util.AlneLioJsonUtil
import io.alnelio.android.core.network.CONTENT_TYPE_JSON
import io.alnelio.android.core.network.HEADER_CONTENT_TYPE
import io.alnelio.android.core.network.HttpMethod
import io.alnelio.android.core.network.HttpRequest
import io.alnelio.android.core.network.NetworkException
import io.alnelio.android.core.network.AlneLioHttpClient
import io.alnelio.android.core.network.resolveBody

internal class ProfileRegistrationAdapter(
    private val alneLioHttpClient: AlneLioHttpClient
) : ProfileRegistrationGateway {

    companion object {

        private const val ENDPOINT_ADD_PROFILE =
            "organizations/employees/profile"

        private const val PARAM_KEY_ORGANIZATION_ID = "organization_id"
        private const val PARAM_KEY_PRIMARY_DATASET = "primary_dataset"
        /**
         * These dataset keys contain spaces and capitals and are written into the JSON exactly as
         * given, so changing their spelling changes the request format.
         */
        private const val PARAM_KEY_USER_FULL_NAME = "Full Name"
        private const val PARAM_KEY_USER_CORPORATE_EMAIL = "Corporate Email"
        private const val PARAM_KEY_USER_PERSONAL_EMAIL = "Personal Email"
        private const val PARAM_KEY_USER_PHONE = "Phone Number"

    }

    override suspend fun registerProfile(
        profileRegistrationRequest: ProfileRegistrationGateway.ProfileRegistrationRequest
    ): ProfileRegistrationGateway.ProfileRegistrationResult {

        val request: HttpRequest = createHttpRequest(profileRegistrationRequest)

        // Only NetworkException is caught; any other exception from send or resolveBody propagates
        // to the caller of this suspend function.
        return try {

            val result = alneLioHttpClient.send(request)

            val responsePayload = result.resolveBody(
                RegisterProfileResponseJsonParser()
            )

            // primaryDataset is the dataset from the request, not data parsed from the response.
            ProfileRegistrationGateway.ProfileRegistrationResult.Success(
                userId = responsePayload.userId,
                onscreenCode = responsePayload.onscreenCode,
                primaryDataset = profileRegistrationRequest.primaryDataset
            )

        } catch (exception: NetworkException) {
            // Uses a fixed text when the exception carries no localized message, so Error always
            // holds a non-null message.
            ProfileRegistrationGateway.ProfileRegistrationResult.Error(
                message = exception.localizedMessage ?: "Failed to add profile"
            )
        }
    }

    private fun createHttpRequest(
        profileRegistrationRequest: ProfileRegistrationGateway.ProfileRegistrationRequest
    ): HttpRequest {
        // Adds a JSON Content-Type entry to the default headers for this request.
        val headers = HttpRequest.DEFAULT_HEADERS + Pair(
            HEADER_CONTENT_TYPE,
            CONTENT_TYPE_JSON
        )

        // Produces a nested body such as {"organization_id": ..., "primary_dataset": {"Full Name":
        // ..., "Corporate Email": ..., "Personal Email": ..., "Phone Number": ...}}.
        val bodyJson = mapOf(
            PARAM_KEY_ORGANIZATION_ID to profileRegistrationRequest.organizationId,
            PARAM_KEY_PRIMARY_DATASET to mapOf(
                PARAM_KEY_USER_FULL_NAME to profileRegistrationRequest.primaryDataset.userFullName,
                PARAM_KEY_USER_CORPORATE_EMAIL to profileRegistrationRequest.primaryDataset.userCorporateEmail,
                PARAM_KEY_USER_PERSONAL_EMAIL to profileRegistrationRequest.primaryDataset.userPersonalEmail,
                PARAM_KEY_USER_PHONE to profileRegistrationRequest.primaryDataset.userPhone,
            )
        )

        val body = AlneLioJsonUtil.mapToJsonObject(
            bodyJson
        ).toString()

        // The URL is plain string concatenation with no separator added, so the base URL must end
        // with a slash for the relative endpoint to join correctly.
        return HttpRequest(
            url = AlneLioHttpClient.ALNELIO_BASE_URL + ENDPOINT_ADD_PROFILE,
            method = HttpMethod.POST,
            headers = headers,
            body = body
        )
    }
}
