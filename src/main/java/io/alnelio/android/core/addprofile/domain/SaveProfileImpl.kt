/*
 * Saves a new profile from an ongoing add-profile entry. It trims and checks the name and PIN, and
 * rejects a name that the profile database already counts. It then encrypts a generated seed and
 * the primary dataset's data with a key obtained from the PIN and a fresh random salt. The profile
 * row is written first because its returned id links the dataset rows, and the organization's
 * public key is saved last.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.addprofile.domain.dto.Dataset
import io.alnelio.android.core.common.domain.DatasetDatabase
import io.alnelio.android.core.common.domain.OrganizationPublicKeyDatabase
import io.alnelio.android.core.common.domain.Profile
import io.alnelio.android.core.common.domain.ProfileDataEncryption
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.ProfileEncryptionKeyProvider
import io.alnelio.android.core.cryptography.generateRandomBytes
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All work in invoke runs on workDispatcher, which is Dispatchers.Default unless the caller passes
 * another, such as a test dispatcher.
 */
internal class SaveProfileImpl(
    private val profileDatabase: ProfileDatabase,
    private val datasetDatabase: DatasetDatabase,
    private val organizationPublicKeyDatabase: OrganizationPublicKeyDatabase,
    private val profileDataEncryption: ProfileDataEncryption,
    private val profileEncryptionKeyProvider: ProfileEncryptionKeyProvider,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) : SaveProfile {

    override suspend fun invoke(saveProfileRequest: SaveProfile.SaveProfileRequest): SaveProfile.SaveProfileResult =
        withContext(workDispatcher) {
            // A blank name after trimming falls back to the organization name, so "  Home "
            // becomes "Home" and "   " becomes the organization's name; the fallback itself is not
            // trimmed.
            val profileName = saveProfileRequest.profileName.trim().ifBlank {
                saveProfileRequest.ongoingAddProfileEntry.organizationName!!
            }
            val profilePin = saveProfileRequest.profilePin.trim()

            // The PIN is checked only after trimming, so a PIN of spaces returns PinIsBlank before
            // any database access.
            if (profilePin.isBlank()) {
                return@withContext SaveProfile.SaveProfileResult.PinIsBlank
            }

            try {
                val count = profileDatabase.getCount(profileName)
                // A non-zero count for this exact trimmed name stops the save with
                // NameAlreadyExists before anything is written.
                if (count > 0) {
                    return@withContext SaveProfile.SaveProfileResult.NameAlreadyExists
                }

                // A new 16-byte salt is made for each profile and stored in the profile row next
                // to the encrypted seed.
                val pbkdf2Salt = generateRandomBytes(PBKDF2_SALT_LENGTH)
                // This single key encrypts both the seed and, further down, the primary dataset
                // data.
                val secretKey = profileEncryptionKeyProvider.get(profilePin, pbkdf2Salt)
                val seed = Profile.generateSeed(osmCode = saveProfileRequest.ongoingAddProfileEntry.osmCode!!)
                val encryptedSeed = profileDataEncryption.encrypt(secretKey, seed)

                // The profile is saved before the datasets because save returns the profileId that
                // every dataset row carries.
                val profileId = profileDatabase.save(
                    ProfileDatabase.Profile(
                        name = profileName,
                        organizationId = saveProfileRequest.ongoingAddProfileEntry.organizationId,
                        userId = saveProfileRequest.ongoingAddProfileEntry.userId,
                        organizationName = saveProfileRequest.ongoingAddProfileEntry.organizationName!!,
                        userFullName = saveProfileRequest.ongoingAddProfileEntry.userFullName!!,
                        seed = encryptedSeed,
                        salt = pbkdf2Salt
                    )
                )

                // The bytes encrypted here come from primaryDataset, not from an item of the
                // datasets list.
                val encryptedPrimaryDatasetData = profileDataEncryption.encrypt(
                    secretKey,
                    saveProfileRequest.ongoingAddProfileEntry.primaryDataset!!.data
                )
                datasetDatabase.saveAll(
                    convertDomainDatasetsToDBDatasets(
                        datasets = saveProfileRequest.ongoingAddProfileEntry.datasets!!,
                        profileId = profileId,
                        encryptedPrimaryDatasetData = encryptedPrimaryDatasetData
                    )
                )

                organizationPublicKeyDatabase.save(
                    OrganizationPublicKeyDatabase.OrganizationPublicKey(
                        organizationId = saveProfileRequest.ongoingAddProfileEntry.organizationId,
                        publicKey = saveProfileRequest.ongoingAddProfileEntry.organizationPublicKey!!
                    )
                )

                SaveProfile.SaveProfileResult.Success(profileId = profileId)

            } catch (exception: Exception) {
                // Any exception from the steps above, including a null hit by a !! assertion, is
                // turned into the same generic Error.
                exception.printStackTrace()
                SaveProfile.SaveProfileResult.Error(message = "Cannot add profile")
            }
        }

    /**
     * Rows of type "primary" get the already encrypted primary data and verified = true, and every
     * other row gets null data and verified = false. If several rows have type "primary", each
     * receives the same encrypted bytes.
     */
    private fun convertDomainDatasetsToDBDatasets(
        datasets: List<Dataset>,
        profileId: Long,
        encryptedPrimaryDatasetData: ByteArray
    ): List<DatasetDatabase.Dataset> {
        return datasets.map {
            if (it.type == DATASET_TYPE_PRIMARY) {
                it.toDBDataset(
                    profileId = profileId,
                    data = encryptedPrimaryDatasetData,
                    verified = true
                )
            } else {
                it.toDBDataset(profileId = profileId)
            }
        }
    }

    /**
     * Copies the domain fields and adds profileId; data defaults to null and verified to false, so
     * only the primary branch passes them.
     */
    private fun Dataset.toDBDataset(
        profileId: Long,
        data: ByteArray? = null,
        verified: Boolean = false
    ) = DatasetDatabase.Dataset(
        name = this.name,
        type = this.type,
        schema = this.schema,
        data = data,
        signature = this.signature,
        verified = verified,
        publicId = this.publicId,
        profileId = profileId
    )

    companion object {
        private const val PBKDF2_SALT_LENGTH = 16
        private const val DATASET_TYPE_PRIMARY = "primary"
    }
}
