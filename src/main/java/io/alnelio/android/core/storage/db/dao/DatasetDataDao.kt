/*
 * Room DAO that stores dataset payloads per profile in batches and reads them back by public id,
 * either as one payload or as rows shaped as SwiftLoginDataset.
 */
package io.alnelio.android.core.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.alnelio.android.core.storage.db.entity.DatasetDataEntity
import io.alnelio.android.core.storage.db.model.SwiftLoginDataset

@Dao
internal interface DatasetDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(datasetDataEntityList: List<DatasetDataEntity>)

    /**
     * Returns null when the profile has no row with that public id.
     */
    @Query("SELECT data FROM DatasetDataEntity WHERE profileId = :profileId AND publicId = :publicId")
    suspend fun getDatasetDataForProfile(profileId: Long, publicId: String): String?

    @Query("SELECT * FROM DatasetDataEntity WHERE profileId = :profileId AND publicId IN (:datasetPublicIds)")
    suspend fun getDatasetsForSwiftLogin(profileId: Long, datasetPublicIds: Array<String>): List<SwiftLoginDataset>
}
