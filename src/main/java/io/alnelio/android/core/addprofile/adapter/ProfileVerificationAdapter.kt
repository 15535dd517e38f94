/*
 * Verifies a newly registered profile by posting its on-screen, SMS and email codes together with
 * the user and organization ids. verifyProfile builds the request with createHttpRequest, sends it
 * through the injected HTTP client and parses the body with a VerifyProfileResponseJsonParser.
 * That parser uses a DatasetJsonParser for the nested datasets. Each parsed dataset payload is
 * turned into a domain Dataset by toGatewayDataset before being placed in Success. A
 * NetworkException from sending or parsing becomes an Error carrying a fallback message.
 */
package io.alnelio.android.core.addprofile.adapter

import io.alnelio.android.core.addprofile.adapter.model.VerifyProfileResponsePayload
import io.alnelio.android.core.addprofile.adapter.model.parser.DatasetJsonParser
import io.alnelio.android.core.addprofile.adapter.model.parser.VerifyProfileResponseJsonParser
import io.alnelio.android.core.addprofile.domain.ProfileVerificationGateway
import io.alnelio.android.core.addprofile.domain.dto.Dataset
import io.alnelio.android.core.common.util.AlneLioJsonUtil
import io.alnelio.android.core.network.CONTENT_TYPE_JSON
import io.alnelio.android.core.network.HEADER_CONTENT_TYPE
import io.alnelio.android.core.network.HttpMethod
import io.alnelio.android.core.network.HttpRequest
import io.alnelio.android.core.network.NetworkException
import io.alnelio.android.core.network.AlneLioHttpClient
import io.alnelio.android.core.network.resolveBody

internal class ProfileVerificationAdapter(
    private val alneLioHttpClient: AlneLioHttpClient
) : ProfileVerificationGateway {

    companion object {

        private const val ENDPOINT_VERIFY_PROFILE =
            "organizations/employees/verify-osm"

        private const val PARAM_KEY_ONSCREEN_CODE = "onscreen_code"
        private const val PARAM_KEY_SMS_CODE = "sms_code"
        private const val PARAM_KEY_EMAIL_CODE = "email_code"
        /**
         * The user id is sent under the key "emp_id".
         */
        private const val PARAM_KEY_USER_ID = "emp_id"
        private const val PARAM_KEY_ORGANIZATION_ID = "organization_id"

        /**
         * The schema is turned into a string with toString, and publicId is carried over.
         */
        private fun VerifyProfileResponsePayload.DatasetPayload.toGatewayDataset(): Dataset {
            return Dataset(
                name = name,
                type = type,
                schema = schema.toString(),
                signature = signature,
                publicId = publicId
            )
        }
    }

    override suspend fun verifyProfile(
        profileVerificationRequest: ProfileVerificationGateway.ProfileVerificationRequest
    ): ProfileVerificationGateway.ProfileVerificationResult {

        val request: HttpRequest = createHttpRequest(profileVerificationRequest)

        return try {
            val result = alneLioHttpClient.send(request)

            // A new parser, with its own DatasetJsonParser, is built for every call, so no parser
            // state carries over between verifications.
            val responsePayload = result.resolveBody(
                VerifyProfileResponseJsonParser(
                    datasetJsonParser = DatasetJsonParser()
                )
            )

            // osmCode is copied back from the request, not read from the response, so callers get
            // the codes they submitted.
            ProfileVerificationGateway.ProfileVerificationResult.Success(
                osmCode = profileVerificationRequest.osmCode,
                organizationName = responsePayload.organizationName,
                organizationPublicKey = responsePayload.organizationPublicKey,
                datasets = responsePayload.datasets.map { it.toGatewayDataset() }
            )
        } catch (exception: NetworkException) {

            // Only NetworkException is turned into Error; other exceptions reach the caller. The
            // fixed text is used when the exception has no localized message.
            ProfileVerificationGateway.ProfileVerificationResult.Error(
                message = exception.localizedMessage ?: "Failed to verify profile"
            )
        }
    }

    private fun createHttpRequest(
        profileVerificationRequest: ProfileVerificationGateway.ProfileVerificationRequest
    ): HttpRequest {
        // Adds a JSON Content-Type entry to the default headers.
        val headers = HttpRequest.DEFAULT_HEADERS + Pair(
            HEADER_CONTENT_TYPE,
            CONTENT_TYPE_JSON
        )

        // The body is flat, for example {"onscreen_code": ..., "sms_code": ..., "email_code": ...,
        // "emp_id": ..., "organization_id": ...}, with the three codes taken from osmCode.
        val bodyJson = mapOf(
            PARAM_KEY_ONSCREEN_CODE to profileVerificationRequest.osmCode.onscreenCode,
            PARAM_KEY_SMS_CODE to profileVerificationRequest.osmCode.smsCode,
            PARAM_KEY_EMAIL_CODE to profileVerificationRequest.osmCode.emailCode,
            PARAM_KEY_USER_ID to profileVerificationRequest.userId,
            PARAM_KEY_ORGANIZATION_ID to profileVerificationRequest.organizationId
        )

        val body = AlneLioJsonUtil.mapToJsonObject(
            bodyJson
        ).toString()

        // The endpoint is appended to the base URL with no separator, so the base URL must end
        // with a slash.
        return HttpRequest(
            url = AlneLioHttpClient.ALNELIO_BASE_URL + ENDPOINT_VERIFY_PROFILE,
            method = HttpMethod.POST,
            headers = headers,
            body = body
        )
    }
}
