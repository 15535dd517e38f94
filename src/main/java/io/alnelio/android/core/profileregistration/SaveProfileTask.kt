/*
 * Saves a new profile registration in three ordered steps on a background dispatcher: the profile
 * row, then its datasets, then the organization's public key. Each later step runs only if the one
 * before succeeded. The profile id returned by the first step links each dataset to its profile,
 * and that id is the success value. Storage ids of -1 and a false dataset result are the failure
 * signals checked here.
 */
package io.alnelio.android.core.profileregistration

import io.alnelio.android.core.model.OSMCode
import io.alnelio.android.core.model.PrimaryDataset
import io.alnelio.android.core.model.RegisteredDataset
import io.alnelio.android.core.model.VerifiedProfileData
import io.alnelio.android.core.storage.DatasetStorage
import io.alnelio.android.core.storage.OrganizationPublicKeyStorage
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.util.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveProfileTask(
    private val profileStorage: ProfileStorage,
    private val datasetStorage: DatasetStorage,
    private val organizationPublicKeyStorage: OrganizationPublicKeyStorage,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    suspend fun execute(saveProfileParams: SaveProfileParams): Result<Long> = withContext(workDispatcher) {
        val profileId: Long = saveProfile(saveProfileParams)
        // -1 is the value this task treats as a failed profile write; datasets and key are not
        // attempted then.
        if (profileId == -1L) return@withContext Result.Failure("Unable to save profile.")

        val datasetsSaved = saveProfileDatasets(profileId, saveProfileParams)
        if (!datasetsSaved) return@withContext Result.Failure("Unable to save profile datasets")

        val organizationPublicKey = OrganizationPublicKeyStorage.OrganizationPublicKey(
            saveProfileParams.profile.organizationId,
            saveProfileParams.verifiedProfileData.organizationPublicKey
        )
        // Pairs the organizationId entered with the profile and the public key from the verified
        // data.
        val orgPublicKeyId: Long = organizationPublicKeyStorage.save(organizationPublicKey)
        if (orgPublicKeyId == -1L) return@withContext Result.Failure("Unable to save org public key")

        return@withContext Result.Success(profileId)
    }

    internal suspend fun saveProfile(saveProfileParams: SaveProfileParams): Long {
        val finalProfileName = getFinalProfileName(
            saveProfileParams.profile.name, saveProfileParams.verifiedProfileData.organizationName
        )
        // The seed is the three codes concatenated in a fixed order, e.g. onscreen "AB", sms "CD",
        // email "EF" give "ABCDEF", so changing the order changes every seed.
        val profileSeed: String = deriveProfileSeed(saveProfileParams.osmCode)
        val profileToSave = saveProfileParams.toStorageProfileModel(finalProfileName, profileSeed)

        val profileId: Long = profileStorage.save(profileToSave)

        return profileId
    }

    internal suspend fun saveProfileDatasets(profileId: Long, saveProfileParams: SaveProfileParams): Boolean {
        // Built once and reused for every primary entry in the map below.
        val formattedPrimaryDatasetData = getFormattedPrimaryDatasetData(saveProfileParams.primaryDataset)

        val datasetsToSave =
            saveProfileParams.verifiedProfileData.registeredDatasetList.map {
                // Only entries typed exactly "primary" get the formatted user data and verified =
                // true; all others keep the defaults of null data and false.
                if (it.type == DATASET_TYPE_PRIMARY) {
                    it.toStorageDatasetModel(profileId, formattedPrimaryDatasetData, true)
                } else {
                    it.toStorageDatasetModel(profileId)
                }
            }
        return datasetStorage.saveProfileDatasets(datasetsToSave)
    }

    private fun getFinalProfileName(enteredProfileName: String, organizationName: String): String {
        // Only an empty string falls back, so a name of spaces is kept as entered.
        return if (enteredProfileName.isNotEmpty()) enteredProfileName else organizationName
    }

    private fun deriveProfileSeed(osmCode: OSMCode): String =
        StringBuilder(osmCode.onscreenCode).append(osmCode.smsCode).append(osmCode.emailCode).toString()

    private fun getFormattedPrimaryDatasetData(primaryDataset: PrimaryDataset): String =
        StringBuilder(primaryDataset.userFullName).append(";").append(primaryDataset.userCorporateEmail).append(";")
            .append(primaryDataset.userPersonalEmail).append(";").append(primaryDataset.userPhone).toString()


    data class SaveProfileParams(
        val profile: Profile,
        val osmCode: OSMCode,
        val verifiedProfileData: VerifiedProfileData,
        val primaryDataset: PrimaryDataset
    ) {
        data class Profile(
            val name: String,
            val organizationId: String,
            val userId: String,
            val pin: String,
        )
    }

    companion object {
        private const val DATASET_TYPE_PRIMARY = "primary"

        private fun SaveProfileParams.toStorageProfileModel(
            profileName: String,
            profileSeed: String
        ): ProfileStorage.Profile {
            // Passes 0L as the id; callers use the id that profileStorage.save returns instead.
            return ProfileStorage.Profile(
                0L,
                profileName,
                this.profile.organizationId,
                this.verifiedProfileData.organizationName,
                this.profile.userId,
                this.primaryDataset.userFullName,
                this.profile.pin,
                profileSeed
            )
        }

        private fun RegisteredDataset.toStorageDatasetModel(
            profileId: Long,
            data: String? = null,
            verified: Boolean = false
        ): DatasetStorage.Dataset {
            // Passes 0L as the id, stores the schema as its string form and copies name, type,
            // signature and publicId from the registered dataset.
            return DatasetStorage.Dataset(
                0L,
                name,
                type,
                schema.toString(),
                data,
                signature,
                verified,
                publicId,
                profileId
            )
        }
    }
}
