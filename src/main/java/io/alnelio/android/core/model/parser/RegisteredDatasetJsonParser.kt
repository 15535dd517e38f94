/*
 * Turns the datasets array of a data object into a list of RegisteredDataset, one per element,
 * each built from its name, type, public id, attributes array and signature. It receives the
 * already unwrapped data object, not the full response. It returns null rather than a partial list
 * if any element is malformed.
 */
package io.alnelio.android.core.model.parser

import io.alnelio.android.core.common.util.JsonParser
import io.alnelio.android.core.model.RegisteredDataset
import org.json.JSONException
import org.json.JSONObject

class RegisteredDatasetJsonParser : JsonParser<List<RegisteredDataset>?> {

    override fun parse(dataJsonObject: JSONObject): List<RegisteredDataset>? {
        return try {
            val datasetsJsonArray = dataJsonObject.getJSONArray(KEY_DATASETS)

            // Sized to the array length up front, so an empty array yields an empty list, not
            // null.
            val datasetsList =
                ArrayList<RegisteredDataset>(datasetsJsonArray.length())

            for (i in 0 until datasetsJsonArray.length()) {
                val datasetJsonObject = datasetsJsonArray.getJSONObject(i)

                val datasetName = datasetJsonObject.getString(KEY_NAME)
                val datasetType = datasetJsonObject.getString(KEY_TYPE)
                val datasetPublicId = datasetJsonObject.getString(KEY_PUBLIC_ID)
                // The attributes array is passed through as a JSONArray without being parsed.
                val datasetSchemaJsonArray = datasetJsonObject.getJSONArray(KEY_SCHEMA)
                val datasetSignature = datasetJsonObject.getString(KEY_SIGNATURE)

                datasetsList.add(
                    RegisteredDataset(
                        datasetName,
                        datasetType,
                        datasetPublicId,
                        datasetSchemaJsonArray,
                        datasetSignature
                    )
                )
            }

            datasetsList
        } catch (e: JSONException) {
            null
        }
    }

    private companion object {

        @Deprecated("Should improve mapping")
        private const val KEY_DATASETS = "datasets"

        @Deprecated("Should improve mapping")
        private const val KEY_NAME = "name"

        @Deprecated("Should improve mapping")
        private const val KEY_TYPE = "type"

        @Deprecated("Should improve mapping")
        private const val KEY_PUBLIC_ID = "public_id"

        @Deprecated("Should improve mapping")
        private const val KEY_SCHEMA = "attributes"

        @Deprecated("Should improve mapping")
        private const val KEY_SIGNATURE = "signature"
    }
}
