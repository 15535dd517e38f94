package io.alnelio.android.core.storage

import io.alnelio.android.core.common.util.Result
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.storage.db.entity.DatasetEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Storage for Datasets.
 */
interface DatasetStorage {

  /**
   * Dataset entity to be stored.
   */
  data class Dataset(
      val id: Long = 0,
      val name: String,
      val type: String,
      val schema: String,
      val data: String?,
      val signature: String,
      val verified: Boolean = false,
      val publicId: String,
      val profileId: Long
  )

  /**
   * Saves the datasets provided.
   * @param datasetList the dataset list to insert
   * @return returns true if list is inserted else false.
   */
  suspend fun saveProfileDatasets(datasetList: List<Dataset>): Boolean

    /**
     * Get the Profile datasets for the profile id and the required dataset ids.
     * @param profileId the profile id associated with the datasets
     * @param requiredDatasetsIds the ids of the datasets to fetch
     * @return returns the datasets found, or null if reading them failed
     */
    suspend fun getDataForProfile(
        profileId: Long,
        requiredDatasetsIds: List<String>
    ): List<Dataset>?

    /**
     * Get a Profile primary dataset based on profile id.
     * @param profileId the profile id for fetching the primary dataset
     * @return returns the primary dataset data, or a failure if reading it failed
     */
    suspend fun getPrimaryDatasetDataForProfile(profileId: Long):Result<String>


  /**
   * Default Implementation for the dataset storage backed by the database.
   */
  class Default
  /**
   * All database work runs on workDispatcher, which defaults to Dispatchers.Default and can be
   * replaced through the constructor.
   */
  constructor(val database: AlneLioDatabase, private val workDispatcher: CoroutineDispatcher = Dispatchers.Default) :
      DatasetStorage {

    companion object {
      /**
       * The id is not copied, so every inserted entity takes DatasetEntity's own default id and
       * any id set on the Dataset is ignored.
       */
      private fun Dataset.toRoomEntity(): DatasetEntity {
        return DatasetEntity(
            name = this.name,
            type = this.type,
            schema = this.schema,
            data = this.data,
            signature = this.signature,
            verified = this.verified,
            publicId = this.publicId,
            profileId = this.profileId
        )
      }

      /**
       * The id is carried back here, so read datasets hold the id the database stored.
       */
      private fun DatasetEntity.toStorageModel(): Dataset {
        return Dataset(
            id = this.id,
            name = this.name,
            type = this.type,
            schema = this.schema,
            data = this.data,
            signature = this.signature,
            verified = this.verified,
            publicId = this.publicId,
            profileId = this.profileId
        )
      }
    }

    override suspend fun saveProfileDatasets(datasetList: List<Dataset>): Boolean =
        withContext(workDispatcher) {
          // An empty list reports false without touching the database, the same result as a failed
          // insert.
          if (datasetList.isEmpty()) return@withContext false
            try {
                // All entities are mapped before the single insert call, so a mapping error means
                // nothing is inserted.
                val result = datasetList.map { it.toRoomEntity() }
                database.datasetDao().insert(result)
                return@withContext true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@withContext false
        }

    override suspend fun getDataForProfile(
        profileId: Long,
        requiredDatasetsIds: List<String>
    ): List<Dataset>? =
        withContext(workDispatcher) {
            try {
                val result = database.datasetDao().getDatasetsForProfile(profileId, requiredDatasetsIds)
                return@withContext result.map { it.toStorageModel() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Null is reached only when the read threw; a read that matches nothing still returns
            // an empty list.
            return@withContext null
        }

    override suspend fun getPrimaryDatasetDataForProfile(profileId: Long): Result<String> =
        withContext(workDispatcher) {
            try {
                val primaryDatasetForId = database.datasetDao().getPrimaryDatasetDataForProfile(profileId)
                Result.Success(primaryDatasetForId)
            } catch (exception: Exception){
                exception.printStackTrace()
                // A read error comes back as a Failure value instead of being thrown to the
                // caller.
                Result.Failure("Failed to read primary dataset", exception)
            }
        }
  }
}
