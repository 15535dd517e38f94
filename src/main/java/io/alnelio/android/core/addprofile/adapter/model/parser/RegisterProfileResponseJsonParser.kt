/*
 * Reads the "data" object of a registration response and builds a RegisterProfileResponsePayload
 * from its user id and on-screen code. If the data object or either key is missing, the stack
 * trace is printed and null is returned instead of an exception.
 */
package io.alnelio.android.core.addprofile.adapter.model.parser

import io.alnelio.android.core.addprofile.adapter.model.RegisterProfileResponsePayload
import io.alnelio.android.core.common.util.JsonParser
import io.alnelio.android.core.common.util.JsonParser.Companion.KEY_DATA
import org.json.JSONException
import org.json.JSONObject

internal class RegisterProfileResponseJsonParser : JsonParser<RegisterProfileResponsePayload?> {

    private companion object {

        /**
         * The user id comes from the "emp_id" key, so the field name and the JSON key differ.
         */
        private const val KEY_USER_ID = "emp_id"
        private const val KEY_ONSCREEN_CODE = "onscreen_code"
    }

    override fun parse(jsonObject: JSONObject): RegisterProfileResponsePayload? {
        return try {
            // KEY_DATA comes from the JsonParser companion and is shared with the verify parser.
            val dataJsonObject = jsonObject.getJSONObject(KEY_DATA)
            val userId = dataJsonObject.getString(KEY_USER_ID)
            val onscreenCode = dataJsonObject.getString(KEY_ONSCREEN_CODE)

            RegisterProfileResponsePayload(userId, onscreenCode)
        } catch (e: JSONException) {
            e.printStackTrace()

            null
        }
    }
}
