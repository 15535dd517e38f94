/*
 * Declares suspending storage for datasets owned by a profile, covering bulk saves, lookups of
 * data by public id, primary-data reads and a count of verified datasets among given ids.
 */
package io.alnelio.android.core.common.domain

import io.alnelio.android.core.common.domain.dto.DatasetPublicIdAndData

interface DatasetDatabase {
    suspend fun saveAll(datasets: List<Dataset>)
    suspend fun getProfileDatasetDataByPublicIds(profileId: Long, publicIds: List<String>): List<DatasetPublicIdAndData>
    suspend fun getPrimaryDatasetData(profileId: Long): ByteArray?
    suspend fun checkNumberOfDatasetsInGivenIdsThatAreVerified(profileId: Long, datasetsIds: List<String>): Int

    /**
     * A dataset record keyed by publicId within its profileId, where data defaults to null and
     * verified defaults to false.
     */
    data class Dataset(
        val name: String,
        val type: String,
        val schema: String,
        val data: ByteArray? = null,
        val signature: String,
        val verified: Boolean = false,
        val publicId: String,
        val profileId: Long
    )
}
