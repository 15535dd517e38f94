/*
 * Holds the organization name, its public key and the datasets read from a profile verification
 * response; each dataset keeps its schema as an unparsed JSONArray.
 */
package io.alnelio.android.core.addprofile.adapter.model

import org.json.JSONArray

internal data class VerifyProfileResponsePayload(
    val organizationName: String,
    val organizationPublicKey: String,
    val datasets: List<DatasetPayload>
) {
    internal data class DatasetPayload(
        val name: String,
        val type: String,
        val publicId: String,
        val schema: JSONArray,
        val signature: String
    )
}
