/*
 * Reads the organization name and public key from a response's data object. It combines them with
 * the datasets that RegisteredDatasetJsonParser extracts from that same data object into
 * VerifiedProfileData. Any failure yields null.
 */
package io.alnelio.android.core.model.parser

import io.alnelio.android.core.common.util.JsonParser
import io.alnelio.android.core.common.util.JsonParser.Companion.KEY_DATA
import io.alnelio.android.core.model.VerifiedProfileData
import org.json.JSONObject

internal class VerifiedProfileDataJsonParser(
    private val registeredDatasetJsonParser: RegisteredDatasetJsonParser
) : JsonParser<VerifiedProfileData?> {

    override fun parse(jsonObject: JSONObject): VerifiedProfileData? {
        return try {
            val dataJsonObject = jsonObject.getJSONObject(KEY_DATA)

            val organizationName = dataJsonObject.getString(KEY_ORGANIZATION_NAME)
            val organizationPublicKey = dataJsonObject.getString(KEY_ORGANIZATION_PUBLIC_KEY)

            val registeredDatasets = registeredDatasetJsonParser.parse(dataJsonObject)
            // Turns a null dataset result into an IllegalStateException so that it reaches the
            // catch below.
            checkNotNull(registeredDatasets) {"List has malformed json element of registered datasets"}

            VerifiedProfileData(organizationName, organizationPublicKey, registeredDatasets)
        } catch (e: Exception) {
            null
        }
    }

    private companion object {

        @Deprecated("Should improve mapping")
        private const val KEY_ORGANIZATION_NAME = "org_name"

        @Deprecated("Should improve mapping")
        private const val KEY_ORGANIZATION_PUBLIC_KEY = "org_publickey"
    }
}
