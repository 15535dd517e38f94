/*
 * Saves and deletes organization public keys. It converts the domain OrganizationPublicKey into
 * the storage entity and forwards each call as a single DAO operation, with no state of its own.
 */
package io.alnelio.android.core.common.domain.adapter

import io.alnelio.android.core.common.domain.OrganizationPublicKeyDatabase
import io.alnelio.android.core.common.domain.OrganizationPublicKeyDatabase.OrganizationPublicKey
import io.alnelio.android.core.storage.db.organizationpublickey.OrganizationPublicKeyDao2
import io.alnelio.android.core.storage.db.organizationpublickey.OrganizationPublicKeyEntity2

class OrganizationPublicKeyDatabaseAdapter(
        private val organizationPublicKeyDao: OrganizationPublicKeyDao2
): OrganizationPublicKeyDatabase {

    override suspend fun save(organizationPublicKey: OrganizationPublicKey) {
        // What happens when a row with the same organizationId already exists is decided by the
        // DAO's insert, not here.
        organizationPublicKeyDao.insert(organizationPublicKey.toRoomEntity())
    }

    override suspend fun deletePublicKey(organizationId: String) {
        organizationPublicKeyDao.delete(organizationId)
    }

    companion object {
        /**
         * As a private extension, the mapping is invisible outside this adapter; both fields are
         * copied unchanged.
         */
        private fun OrganizationPublicKey.toRoomEntity(): OrganizationPublicKeyEntity2 =
                OrganizationPublicKeyEntity2(
                        organizationId = organizationId,
                        publicKey = publicKey
                )
    }
}
