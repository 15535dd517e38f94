/*
 * Bundles a public key with its verification data, signature and a primary dataset, and turns them
 * into a string-keyed map for an API request.
 */
package io.alnelio.android.core.model

internal data class UploadProfilePublicKeyParams(
    val publicKey: String,
    val publicKeyVerificationData: String,
    val publicKeyVerificationSignature: String,
    val primaryDataset: PrimaryDataset
) : ApiParamsModel {

    override fun toParamsMap(): Map<String, Any> {
        return mapOf(
            PARAM_KEY_PUBLIC_KEY to publicKey,
            PARAM_KEY_DATA to publicKeyVerificationData,
            PARAM_KEY_SIGNATURE to publicKeyVerificationSignature,
            PARAM_KEY_PRIMARY_DATASET to primaryDataset.toParamsMap()
        )
    }

    companion object {
        const val PARAM_KEY_PUBLIC_KEY = "public_key"
        const val PARAM_KEY_DATA = "data"
        const val PARAM_KEY_SIGNATURE = "signature"
        const val PARAM_KEY_PRIMARY_DATASET = "primary_dataset"
    }
}
