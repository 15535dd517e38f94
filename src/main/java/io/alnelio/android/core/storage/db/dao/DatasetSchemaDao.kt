/*
 * Room DAO that keeps dataset schemas per organization, with a batch insert that replaces, a
 * lookup of the schema marked primary, and removal of all schemas for one organization.
 */
package io.alnelio.android.core.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.alnelio.android.core.storage.db.entity.DatasetSchemaEntity

@Dao
internal interface DatasetSchemaDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(datasetSchemaEntityList: List<DatasetSchemaEntity>)

    /**
     * If several rows match, Room returns the first row SQLite yields; if none match, it returns
     * null.
     */
    @Query("SELECT publicId FROM DatasetSchemaEntity WHERE organizationId = :organizationId AND usage = 'primary'")
    suspend fun getPrimaryDatasetPublicIdForOrganization(organizationId: String): String?

    @Query("DELETE FROM DatasetSchemaEntity WHERE organizationId = :organizationId")
    suspend fun deleteDatasetSchemas(organizationId: String)

}
