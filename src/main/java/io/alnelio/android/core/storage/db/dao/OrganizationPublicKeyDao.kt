/*
 * Room DAO that stores organization public keys and looks them up and deletes them by organization
 * id.
 */
package io.alnelio.android.core.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.alnelio.android.core.storage.db.entity.OrganizationPublicKeyEntity

@Dao
interface OrganizationPublicKeyDao {

    /**
     * No conflict strategy is set, so a constraint conflict aborts and throws; on success it
     * returns the new row id.
     */
    @Insert
    suspend fun insert(organizationPublicKeyEntity: OrganizationPublicKeyEntity): Long

    @Update
    suspend fun update(organizationPublicKeyEntity: OrganizationPublicKeyEntity)

    @Query("DELETE FROM OrganizationPublicKeyEntity WHERE organizationId = :organizationId")
    suspend fun deleteByOrganizationId(organizationId: String)

    /**
     * Returns null when the organization has no stored key.
     */
    @Query("SELECT key FROM OrganizationPublicKeyEntity WHERE organizationId = :organizationId LIMIT 1")
    suspend fun getByOrganizationId(organizationId: String): String?
}
