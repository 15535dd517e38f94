/*
 * Reads a user id and onscreen code from the nested data object of a response and wraps them in
 * AddedProfileData. It returns null instead of throwing when the JSON doesn't match.
 */
package io.alnelio.android.core.model.parser

import io.alnelio.android.core.common.util.JsonParser
import io.alnelio.android.core.common.util.JsonParser.Companion.KEY_DATA
import io.alnelio.android.core.model.AddedProfileData
import org.json.JSONException
import org.json.JSONObject

class AddedProfileDataJsonParser : JsonParser<AddedProfileData?> {

    override fun parse(jsonObject: JSONObject): AddedProfileData? {
        return try {
            val dataJsonObject = jsonObject.getJSONObject(KEY_DATA)

            val userId = dataJsonObject.getString(KEY_USER_ID)
            val onscreenCode = dataJsonObject.getString(KEY_ONSCREEN_CODE)

            AddedProfileData(userId, onscreenCode)
        } catch (e: JSONException) {
            null
        }
    }

    private companion object {

        @Deprecated("Should improve mapping")
        private const val KEY_USER_ID = "emp_id"

        @Deprecated("Should improve mapping")
        private const val KEY_ONSCREEN_CODE = "onscreen_code"
    }
}
