/*
 * Turns the "datasets" array inside a response's data object into DatasetPayload entries, one per
 * element and in array order. Any missing key or wrongly typed value anywhere in the array makes
 * the whole call return null instead of a partial list. VerifyProfileResponseJsonParser calls it
 * with the data object it has already extracted.
 */
package io.alnelio.android.core.addprofile.adapter.model.parser

import io.alnelio.android.core.addprofile.adapter.model.VerifyProfileResponsePayload.DatasetPayload
import io.alnelio.android.core.common.util.JsonParser
import org.json.JSONException
import org.json.JSONObject

internal class DatasetJsonParser : JsonParser<List<DatasetPayload>?> {

    private companion object {

        private const val KEY_DATASETS = "datasets"
        private const val KEY_NAME = "name"
        private const val KEY_TYPE = "type"
        private const val KEY_PUBLIC_ID = "public_id"
        /**
         * The schema is read from the "attributes" key, so the field name and the JSON key differ.
         */
        private const val KEY_SCHEMA = "attributes"
        private const val KEY_SIGNATURE = "signature"
    }

    override fun parse(dataJsonObject: JSONObject): List<DatasetPayload>? {
        return try {
            val dataJsonArray = dataJsonObject.getJSONArray(KEY_DATASETS)

            val dataSize = dataJsonArray.length()
            // Sized up front to the array length because the loop adds exactly one entry per
            // element.
            val parsedList = ArrayList<DatasetPayload>(dataSize)

            // An empty "datasets" array skips the loop and returns an empty list, not null.
            for (index in 0 until dataSize) {
                val datasetJsonObject = dataJsonArray.getJSONObject(index)
                val name = datasetJsonObject.getString(KEY_NAME)
                val type = datasetJsonObject.getString(KEY_TYPE)
                val publicId = datasetJsonObject.getString(KEY_PUBLIC_ID)
                val schema = datasetJsonObject.getJSONArray(KEY_SCHEMA)
                val signature = datasetJsonObject.getString(KEY_SIGNATURE)

                parsedList.add(DatasetPayload(name, type, publicId, schema, signature))
            }

            parsedList
        } catch (e: JSONException) {
            e.printStackTrace()

            null
        }
    }
}
