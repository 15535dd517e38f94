/*
 * Turns a raw Swift login string into a SwiftLoginToken on a background dispatcher. invoke splits
 * the string on colons, reads the first piece as a type code and hands the second piece to the
 * online or offline parser, while any other code yields InvalidData. The online parser
 * Base64-decodes a JSON object and requires a non-empty dataset list. The offline parser expects
 * three dot-separated pieces. Each failure, including a thrown exception in either parser, becomes
 * InvalidData instead of propagating.
 */
package io.alnelio.android.core.swiftlogin.domain

import io.alnelio.android.core.cryptography.decodeBase64String
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Default implementation of [ParseSwiftLoginData] that performs parsing work on
 * [workDispatcher], which is [Dispatchers.Default] unless another is given.
 *
 * Handles both online and offline Swift login data formats.
 */
internal class DefaultSwiftLoginDataParser(
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ParseSwiftLoginData {

    /**
     * Parsing runs inside withContext, so the caller suspends until the result is ready on
     * workDispatcher.
     */
    override suspend fun invoke(parseSwiftLoginDataRequest: ParseSwiftLoginData.ParseSwiftLoginDataRequest): ParseSwiftLoginData.ParseSwiftLoginDataResult {
        return withContext(workDispatcher) {
            // split cuts on every colon, but only the first two pieces are read. For "1:abc:def"
            // the type is "1" and the raw value is "abc". A string with no colon gives one piece
            // and falls through to InvalidData.
            val splitParts =
                parseSwiftLoginDataRequest.swiftLoginData.split(LOGIN_DATA_SEPARATOR)

            if (splitParts.size > 1) {
                val swiftLoginDataType = splitParts[0]
                val swiftLoginDataRawValue = splitParts[1]

                // InvalidData from this level carries the whole input string, whereas the two
                // helpers report only the raw value after the prefix.
                when (swiftLoginDataType) {
                    LOGIN_DATA_TYPE_ONLINE -> parseSwiftOnlineLoginData(swiftLoginDataRawValue)
                    LOGIN_DATA_TYPE_OFFLINE -> parseSwiftOfflineLoginData(swiftLoginDataRawValue)
                    else -> ParseSwiftLoginData.ParseSwiftLoginDataResult.InvalidData(
                        data = parseSwiftLoginDataRequest.swiftLoginData
                    )
                }
            } else {
                ParseSwiftLoginData.ParseSwiftLoginDataResult.InvalidData(
                    data = parseSwiftLoginDataRequest.swiftLoginData
                )
            }
        }
    }

    private fun parseSwiftOnlineLoginData(
        swiftLoginDataRawValue: String,
    ): ParseSwiftLoginData.ParseSwiftLoginDataResult {
        // Base64 decoding, JSON parsing and the get calls can all throw, and any exception is
        // caught below and turned into InvalidData.
        try {
            val swiftLoginDataJsonString =
                String(swiftLoginDataRawValue.decodeBase64String(), Charsets.UTF_8)
            val swiftLoginDataJson = JSONObject(swiftLoginDataJsonString)
            val requiredDatasetsJsonArray =
                swiftLoginDataJson.getJSONArray(KEY_ONLINE_DATA_REQUIRED_DATASET_IDS)
            val requiredDatasetIds = parseRequiredDatasetIds(requiredDatasetsJsonArray)

            // An empty dataset array counts as invalid, so a token is built only when at least one
            // dataset id is present.
            if (requiredDatasetIds.isNotEmpty()) {
                val organizationId =
                    swiftLoginDataJson.getString(KEY_ONLINE_DATA_ORGANIZATION_ID)
                val requestId =
                    swiftLoginDataJson.getString(KEY_ONLINE_DATA_REQUEST_ID)

                val swiftLoginToken = SwiftLoginToken.SwiftOnlineLoginToken(
                    organizationId = organizationId,
                    authenticationId = requestId,
                    requiredDatasetsIds = requiredDatasetIds,
                )

                return ParseSwiftLoginData.ParseSwiftLoginDataResult.Success(
                    swiftLoginToken = swiftLoginToken
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ParseSwiftLoginData.ParseSwiftLoginDataResult.InvalidData(
            data = swiftLoginDataRawValue
        )
    }

    private fun parseRequiredDatasetIds(
        requiredDatasetsJsonArray: JSONArray,
    ): List<String> {
        // The list is pre-sized to the array length and keeps the ids in the same order as the
        // JSON array.
        val requiredDatasetIds = ArrayList<String>(requiredDatasetsJsonArray.length())

        for (index in 0 until requiredDatasetsJsonArray.length()) {
            val datasetId = requiredDatasetsJsonArray.getString(index)
            requiredDatasetIds.add(datasetId)
        }

        return requiredDatasetIds
    }

    private fun parseSwiftOfflineLoginData(
        swiftLoginDataRawValue: String,
    ): ParseSwiftLoginData.ParseSwiftLoginDataResult {
        try {
            // Three dot-separated parts: Base64 organization id, challenge, ephemeral public key
            val decodedComponents =
                swiftLoginDataRawValue.split('.')

            // Only exactly three pieces are accepted. The organization id is decoded from Base64
            // into UTF-8 text, while the challenge and the key are stored as received.
            if (decodedComponents.size == 3) {
                val swiftLoginToken = SwiftLoginToken.SwiftOfflineLoginToken(
                    organizationId = String(
                        decodedComponents[0].decodeBase64String(),
                        Charsets.UTF_8
                    ),
                    challenge = decodedComponents[1],
                    ephemeralPublicKey = decodedComponents[2],
                )
                return ParseSwiftLoginData.ParseSwiftLoginDataResult.Success(
                    swiftLoginToken = swiftLoginToken
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ParseSwiftLoginData.ParseSwiftLoginDataResult.InvalidData(
            data = swiftLoginDataRawValue
        )
    }

    /**
     * The type codes "1" and "2" are compared with the text before the first colon, and the
     * KEY_ONLINE_DATA values are the JSON field names read from decoded online data.
     */
    companion object {
        private const val LOGIN_DATA_SEPARATOR = ":"
        private const val LOGIN_DATA_TYPE_ONLINE = "1"
        private const val LOGIN_DATA_TYPE_OFFLINE = "2"
        private const val LOGIN_INTENT_TYPE_ONLINE = "online"
        private const val LOGIN_INTENT_TYPE_OFFLINE = "offline"
        private const val KEY_ONLINE_DATA_REQUEST_ID = "qr_id"
        private const val KEY_ONLINE_DATA_ORGANIZATION_ID = "org_id"
        private const val KEY_ONLINE_DATA_REQUIRED_DATASET_IDS = "datasets"
    }
}
