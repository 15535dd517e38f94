/*
 * Holds a dataset's name, type, public id, JSON array schema and signature.
 */
package io.alnelio.android.core.model

import org.json.JSONArray

data class RegisteredDataset(
    val name: String,
    val type: String,
    val publicId: String,
    val schema: JSONArray,
    val signature: String,
)
