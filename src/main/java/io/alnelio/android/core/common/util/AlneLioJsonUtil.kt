package io.alnelio.android.core.common.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared JSON utility for converting between native Kotlin types and JSONObject.
 */
public object AlneLioJsonUtil {

    /**
     * Converts a `Map<String, Any?>` to a [JSONObject].
     * Handles nested maps, lists, and primitive types recursively.
     */
    internal fun mapToJsonObject(map: Map<String, Any?>): JSONObject {
        val jsonObject = JSONObject()
        for (key in map.keys) {
            val value = map[key] ?: continue
            try {
                when (value) {
                    is Map<*, *> -> {
                        try {
                            @Suppress("UNCHECKED_CAST")
                            jsonObject.put(key, mapToJsonObject(value as Map<String, Any?>))
                        } catch (_: ClassCastException) {
                            // Skip values that cannot be cast
                        }
                    }

                    is List<*> -> jsonObject.put(key, listToJsonArray(value))

                    is Number, is Boolean -> jsonObject.put(key, value)
                    else -> jsonObject.put(key, value.toString())
                }
            } catch (_: JSONException) {
                // Skip values that cannot be serialized
            }
        }
        return jsonObject
    }

    private fun listToJsonArray(list: List<*>): JSONArray {
        val jsonArray = JSONArray()
        for (item in list) {
            when (item) {
                is Map<*, *> -> {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        jsonArray.put(mapToJsonObject(item as Map<String, Any?>))
                    } catch (_: ClassCastException) {
                        // Skip items that cannot be cast
                    }
                }

                is List<*> -> jsonArray.put(listToJsonArray(item))

                is Number, is Boolean -> jsonArray.put(item)
                null -> jsonArray.put(JSONObject.NULL)
                else -> jsonArray.put(item.toString())
            }
        }
        return jsonArray
    }
}
