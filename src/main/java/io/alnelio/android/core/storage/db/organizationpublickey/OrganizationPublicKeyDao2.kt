/*
 * Room access to the organization_public_key table, which keeps one key per organization id.
 * Inserting replaces any stored key for that organization, and deletion removes it by organization
 * id.
 */
package io.alnelio.android.core.storage.db.organizationpublickey

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface OrganizationPublicKeyDao2 {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(organizationPublicKeyEntity: OrganizationPublicKeyEntity2)

    @Query("delete from organization_public_key where organization_id = :organizationId")
    suspend fun delete(organizationId: String)

}
