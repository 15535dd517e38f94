/*
 * Declares suspending calls that save an organization's public key and delete it by organization
 * id.
 */
package io.alnelio.android.core.common.domain

interface OrganizationPublicKeyDatabase {
    suspend fun save(organizationPublicKey: OrganizationPublicKey)
    suspend fun deletePublicKey(organizationId: String)

    data class OrganizationPublicKey(val organizationId: String, val publicKey: String)
}
