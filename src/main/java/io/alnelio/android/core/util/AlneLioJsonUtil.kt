/*
 * Converts a String-keyed map into a JSONObject, recursing into nested maps and lists so the whole
 * tree becomes org.json values. Numbers and booleans stay JSON primitives, and every other value
 * is stored as its toString() text. mapToJsonObject and listToJsonArray call each other once for
 * each level of nesting.
 */
package io.alnelio.android.core.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object AlneLioJsonUtil {

    internal fun mapToJsonObject(map: Map<String, Any>): JSONObject {
        val jsonObject = JSONObject()
        for (key in map.keys) {
            val value = map[key]

            // A null map value drops the key entirely, so it is absent from the object rather than
            // present as JSON null.
            if (value == null) {
                continue
            }

            try {
                if (value is Map<*, *>) {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        jsonObject.put(key, mapToJsonObject(value as Map<String, Any>))
                    } catch (e: ClassCastException) {
                        // A ClassCastException while converting a nested map skips only that
                        // entry, and the other keys are still written.
                        continue
                    }
                } else if (value is List<*>) {
                    jsonObject.put(key, listToJsonArray(value))
                } else if (value is Number || value is Boolean) {
                    // If put throws a JSONException, for example for a non-finite number, the
                    // catch below drops only this key.
                    jsonObject.put(key, value)
                } else {
                    jsonObject.put(key, value.toString())
                }
            } catch (e: JSONException) {
                // Do nothing
            }
        }
        return jsonObject
    }

    private fun listToJsonArray(listArray: List<*>): JSONArray {
        val jsonArray = JSONArray()
        for (value in listArray) {
            if (value is Map<*, *>) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    jsonArray.put(mapToJsonObject(value as Map<String, Any>))
                } catch (e: ClassCastException) {
                    // A nested map that fails its cast is left out, so the array ends up shorter
                    // than the list.
                    continue
                }
            } else if (value is List<*>) {
                jsonArray.put(listToJsonArray(value))
            } else if (value is Number || value is Boolean) {
                jsonArray.put(value)
            } else if (value == null) {
                // Unlike map values, a null element is kept, as JSON null.
                jsonArray.put(JSONObject.NULL)
            } else {
                jsonArray.put(value.toString())
            }
        }
        return jsonArray
    }
}
