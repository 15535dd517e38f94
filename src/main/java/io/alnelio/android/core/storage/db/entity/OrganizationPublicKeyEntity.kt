/*
 * Links one public key string to an organization identifier.
 */
package io.alnelio.android.core.storage.db.entity

data class OrganizationPublicKeyEntity(
    val id: Long = 0,
    val publicKey: String,
    val organizationId: String
)
