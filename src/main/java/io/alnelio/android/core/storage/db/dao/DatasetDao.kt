/*
 * Room DAO for DatasetEntity rows, with a batch insert and reads of one profile's datasets: either
 * its latest verified data or the rows whose public ids are given.
 */
package io.alnelio.android.core.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.alnelio.android.core.storage.db.entity.DatasetEntity
import io.alnelio.android.core.storage.db.model.SwiftLoginDataset

@Dao
interface DatasetDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(datasets: List<DatasetEntity>)

    /**
     * Only verified rows count, and the newest by modificationTimestamp wins; null comes back when
     * the profile has none.
     */
    @Query("SELECT data FROM DatasetEntity WHERE profileId = :profileId AND verified = 1 " +
            "ORDER BY modificationTimestamp DESC LIMIT 1")
    suspend fun getPrimaryDatasetDataForProfile(profileId: Long): String?

    @Query("SELECT * FROM DatasetEntity WHERE profileId = :profileId AND publicId IN (:datasetPublicIds)")
    suspend fun getDatasetsForProfile(profileId: Long, datasetPublicIds: List<String>): List<DatasetEntity>

    /**
     * Uses the same filter as getDatasetsForProfile, but maps the rows onto SwiftLoginDataset.
     */
    @Query("SELECT * FROM DatasetEntity WHERE profileId = :profileId AND publicId IN (:datasetPublicIds)")
    suspend fun getDatasetsForSwiftLogin(profileId: Long, datasetPublicIds: Array<String>): List<SwiftLoginDataset>
}
