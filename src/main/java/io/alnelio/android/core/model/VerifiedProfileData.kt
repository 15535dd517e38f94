/*
 * Holds an organization's name, public key and registered datasets.
 */
package io.alnelio.android.core.model

internal data class VerifiedProfileData(
    val organizationName: String,
    val organizationPublicKey: String,
    val registeredDatasetList: List<RegisteredDataset>,
)
