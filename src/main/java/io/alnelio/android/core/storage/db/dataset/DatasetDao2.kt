/*
 * Room DAO for DatasetEntity2 rows keyed by public id and profile, with a batch insert that
 * replaces, reads of binary data, and a count of verified datasets.
 */
package io.alnelio.android.core.storage.db.dataset

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.alnelio.android.core.storage.db.dataset.dto.DatasetPublicIdAndData

@Dao
interface DatasetDao2 {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(datasets: List<DatasetEntity2>)

    /**
     * There is no ORDER BY, so when several verified rows exist, SQLite decides which one is
     * returned.
     */
    @Query("SELECT data FROM DatasetEntity2 WHERE profileId = :profileId AND verified = 1 LIMIT 1")
    suspend fun getPrimaryDatasetData(profileId: Long): ByteArray?

    @Query("SELECT publicId, data FROM DatasetEntity2 WHERE profileId = :profileId AND publicId IN (:publicIds)")
    fun getProfileDatasetDataByPublicIds(profileId: Long, publicIds: List<String>): List<DatasetPublicIdAndData>

    /**
     * Not suspend, so it must run off the main thread. Example: ids [a, b, c] with a and c
     * verified gives 2, and comparing that with the list size tells whether all are verified.
     */
    @Query("SELECT COUNT(*) FROM DatasetEntity2 " +
            "WHERE publicId IN (:datasetsIds) " +
            "AND profileId = :profileId AND verified = 1")
    fun getNumberOfDatasetsInGivenIdsThatAreVerified(profileId: Long, datasetsIds: List<String>): Int

}
