/*
 * Turns a login string of the form type:payload into SwiftLoginData, picking the online or offline
 * parser by the type code. The online payload is Base64-encoded JSON holding an organization id, a
 * request id and a list of dataset ids. The offline payload is three dot-separated fields, and
 * only the first is Base64. Each failure ends in null rather than a thrown exception: unknown
 * type, wrong shape, bad encoding, a missing key or an empty dataset list.
 */
package io.alnelio.android.core.swiftlogin.parser

import io.alnelio.android.core.cryptography.decodeBase64String
import io.alnelio.android.core.swiftlogin.SwiftLoginData
import org.json.JSONArray
import org.json.JSONObject

internal class SwiftLoginDataParser {

    companion object {
        private const val LOGIN_DATA_SEPARATOR = ":"
        private const val LOGIN_DATA_TYPE_ONLINE = "1"
        private const val LOGIN_DATA_TYPE_OFFLINE = "2"
        private const val LOGIN_INTENT_TYPE_ONLINE = "online"
        private const val LOGIN_INTENT_TYPE_OFFLINE = "offline"
        private const val KEY_ONLINE_DATA_ORGANIZATION_ID = "org_id"
        private const val KEY_ONLINE_DATA_REQUEST_ID = "qr_id"
        private const val KEY_ONLINE_DATA_REQUIRED_DATASET_IDS = "datasets"
    }


    /**
     * The caller gets null for a string with no separator or an unrecognised type code, and for
     * any payload its parser rejects.
     */
    fun parse(loginDataString: String): SwiftLoginData? {
        var swiftLoginData: SwiftLoginData? = null

        val data: List<String> = loginDataString.split(LOGIN_DATA_SEPARATOR)
        // Only the first two parts are read, so "1:abc" gives type "1" and payload "abc", while in
        // "1:abc:def" the trailing "def" is ignored.
        if (data.size > 1) {
            val loginDataType = data[0]
            val encodedString = data[1]
            swiftLoginData = when (loginDataType) {
                LOGIN_DATA_TYPE_ONLINE -> parseSwiftOnlineLoginData(encodedString)
                LOGIN_DATA_TYPE_OFFLINE -> parseSwiftOfflineLoginData(encodedString)
                else -> null
            }
        }

        return swiftLoginData
    }

    private fun parseSwiftOnlineLoginData(swiftLoginData: String): SwiftLoginData.OnlineLoginData? {
        var onlineSwiftLoginData: SwiftLoginData.OnlineLoginData? = null

        // Decoding, JSON and missing-key errors all land in the catch below, so the method returns
        // null instead of throwing.
        try {
            val decodedBytes = decodeBase64String(swiftLoginData)
            val decodedString = String(decodedBytes, Charsets.UTF_8)

            val onlineSwiftLoginJsonData = JSONObject(decodedString)

            val requiredDatasetsJsonArray = onlineSwiftLoginJsonData.getJSONArray(KEY_ONLINE_DATA_REQUIRED_DATASET_IDS)
            val requiredDatasetIds = getRequiredDatasetIds(requiredDatasetsJsonArray)
            // An empty dataset list makes the result null even when the organization and request
            // ids are present, and those ids are then never read.
            if (requiredDatasetIds.isNotEmpty()) {
                val organizationId = onlineSwiftLoginJsonData.getString(KEY_ONLINE_DATA_ORGANIZATION_ID)
                val requestId = onlineSwiftLoginJsonData.getString(KEY_ONLINE_DATA_REQUEST_ID)

                onlineSwiftLoginData = SwiftLoginData.OnlineLoginData(
                    organizationId = organizationId,
                    requestId = requestId,
                    requiredDatasetsIds = requiredDatasetIds
                )
            }
        } catch (e: Exception) {
            // The exception is only printed, so the caller sees nothing but the null result.
            e.printStackTrace()
        }

        return onlineSwiftLoginData
    }

    private fun parseSwiftOfflineLoginData(swiftLoginData: String): SwiftLoginData.OfflineLoginData? {
        var offlineSwiftLoginData: SwiftLoginData.OfflineLoginData? = null

        try {
            // The offline payload must have exactly three dot-separated fields (organization id,
            // challenge, ephemeral public key).
            val fields = swiftLoginData.split('.')
            // A payload such as "a.b" or "a.b.c.d" fails this check and yields null without any
            // exception.
            if (fields.size == 3) {
                // Only the organization id is decoded to text; challenge and key are passed on
                // still encoded.
                val headerData = decodeBase64String(fields[0]).toString(charset = Charsets.UTF_8)

                offlineSwiftLoginData = SwiftLoginData.OfflineLoginData(
                    organizationId = headerData,
                    challenge = fields[1],
                    ephemeralPublicKey = fields[2]
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return offlineSwiftLoginData
    }

    /**
     * Reads each array element as a string and keeps the array's order; an element that getString
     * rejects throws into the caller's catch.
     */
    private fun getRequiredDatasetIds(requiredDatasetsJsonArray: JSONArray): List<String> {
        val requiredDatasetIds = mutableListOf<String>()

        for (counter in 0 until requiredDatasetsJsonArray.length()) {
            val mappingDetailObject = requiredDatasetsJsonArray.getString(counter)
            requiredDatasetIds.add(mappingDetailObject)
        }

        return requiredDatasetIds
    }
}
