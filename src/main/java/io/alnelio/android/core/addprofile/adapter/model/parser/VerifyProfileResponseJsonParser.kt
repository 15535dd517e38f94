/*
 * Builds a VerifyProfileResponsePayload from a verification response. It reads the organization
 * name and public key from the "data" object, then passes that same data object to the injected
 * DatasetJsonParser to get the datasets. A failure at any step returns null.
 */
package io.alnelio.android.core.addprofile.adapter.model.parser

import io.alnelio.android.core.addprofile.adapter.model.VerifyProfileResponsePayload
import io.alnelio.android.core.common.util.JsonParser
import io.alnelio.android.core.common.util.JsonParser.Companion.KEY_DATA
import org.json.JSONException
import org.json.JSONObject

internal class VerifyProfileResponseJsonParser(
    private val datasetJsonParser: DatasetJsonParser
) : JsonParser<VerifyProfileResponsePayload?> {

    private companion object {

        private const val KEY_ORGANIZATION_NAME = "org_name"
        private const val KEY_ORGANIZATION_PUBLIC_KEY = "org_publickey"
    }

    override fun parse(jsonObject: JSONObject): VerifyProfileResponsePayload? {
        return try {
            val dataJsonObject = jsonObject.getJSONObject(KEY_DATA)
            val organizationName = dataJsonObject.getString(KEY_ORGANIZATION_NAME)
            val organizationPublicKey = dataJsonObject.getString(KEY_ORGANIZATION_PUBLIC_KEY)
            // DatasetJsonParser reports its own JSON errors as null. checkNotNull turns that null
            // into an IllegalStateException, which the generic catch below converts back to null.
            val datasets = checkNotNull(datasetJsonParser.parse(dataJsonObject)) {
                "List has malformed json element of registered datasets"
            }

            VerifyProfileResponsePayload(organizationName, organizationPublicKey, datasets)
        } catch (e: JSONException) {
            e.printStackTrace()

            null
        } catch (e: Exception) {
            e.printStackTrace()

            null
        }
    }
}
