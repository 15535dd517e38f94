/*
 * Holds the same organization name, public key and dataset fields as VerifiedProfileData.
 */
package io.alnelio.android.core.model

internal data class VerifyProfileResult(
    val organizationName: String,
    val organizationPublicKey: String,
    val registeredDatasetList: List<RegisteredDataset>
)
