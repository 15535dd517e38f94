/*
 * Implements the domain DatasetDatabase port on top of DatasetDao2. Domain Dataset values are
 * copied field by field into DatasetEntity2 rows before insertion. Query results are either
 * returned unchanged or mapped from the storage DTO to the domain DatasetPublicIdAndData. Both
 * mappers sit in the companion, and the adapter keeps no state beyond the injected DAO.
 */
package io.alnelio.android.core.common.domain.adapter

import io.alnelio.android.core.common.domain.DatasetDatabase
import io.alnelio.android.core.common.domain.DatasetDatabase.Dataset
import io.alnelio.android.core.common.domain.dto.DatasetPublicIdAndData
import io.alnelio.android.core.storage.db.dataset.DatasetDao2
import io.alnelio.android.core.storage.db.dataset.DatasetEntity2
import io.alnelio.android.core.storage.db.dataset.dto.DatasetPublicIdAndData as DatasetPublicIdAndDataDto

class DatasetDatabaseAdapter(private val datasetDao: DatasetDao2):
        DatasetDatabase {

    override suspend fun saveAll(datasets: List<Dataset>) {
        // Each dataset is converted before the one insertAll call, so an empty list still reaches
        // the DAO as an empty batch.
        datasetDao.insertAll(
                datasets.map(Companion::toRoomEntity)
        )
    }

    /**
     * The nullable byte array from the DAO is passed through without decoding.
     */
    override suspend fun getPrimaryDatasetData(profileId: Long): ByteArray? =
            datasetDao.getPrimaryDatasetData(profileId)

    /**
     * The count is the DAO's answer, returned unchanged with no comparison against the size of
     * datasetsIds.
     */
    override suspend fun checkNumberOfDatasetsInGivenIdsThatAreVerified(profileId: Long, datasetsIds: List<String>): Int =
            datasetDao.getNumberOfDatasetsInGivenIdsThatAreVerified(profileId, datasetsIds)

    override suspend fun getProfileDatasetDataByPublicIds(profileId: Long, publicIds: List<String>): List<DatasetPublicIdAndData> =
             datasetDao.getProfileDatasetDataByPublicIds(profileId, publicIds)
                     .map(Companion::toDomainModel)

    companion object {
        // A field added to Dataset is not persisted unless it is also copied here.
        private fun toRoomEntity(dataset: Dataset): DatasetEntity2 =
                DatasetEntity2(
                        name = dataset.name,
                        type = dataset.type,
                        schema = dataset.schema,
                        data = dataset.data,
                        signature = dataset.signature,
                        verified = dataset.verified,
                        publicId = dataset.publicId,
                        profileId = dataset.profileId
                )

        // The storage DTO shares this simple name, hence the aliased import; only publicId and
        // data exist to copy.
        private fun toDomainModel(dto: DatasetPublicIdAndDataDto): DatasetPublicIdAndData =
                DatasetPublicIdAndData(
                        publicId = dto.publicId,
                        data = dto.data
                )
    }
}
