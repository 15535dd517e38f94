/*
 * Reads the profile's stored data and opens it with the key made from the PIN and the profile's
 * salt. It then builds one upload request and sends it through profilePublicKeyUploader. Only a
 * Success from the uploader marks the key as uploaded in the key pair database. Any exception
 * other than a decryption failure, including a missing primary dataset, becomes Error with a
 * message.
 */
package io.alnelio.android.core.viewprofile.domain

import io.alnelio.android.core.common.domain.DatasetDatabase
import io.alnelio.android.core.common.domain.ECDSA
import io.alnelio.android.core.common.domain.PidToken
import io.alnelio.android.core.common.domain.ProfileDataEncryption
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.ProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.ProfileKeyPairDatabase
import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus
import io.alnelio.android.core.viewprofile.domain.ProfilePublicKeyUploader.ProfilePublicKeyUploadRequest
import io.alnelio.android.core.viewprofile.domain.ProfilePublicKeyUploader.ProfilePublicKeyUploadResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads the profile's public key with the signature of [KEY_UPLOAD_DATA] made by its private key,
 * the PID token of its seed and its primary dataset. The PIN-derived key opens the seed, the
 * private key and the dataset, so a wrong PIN gives PinIsIncorrect.
 */
internal class UploadProfilePublicKeyImpl(
    private val profileDatabaseAdapter: ProfileDatabase,
    private val datasetDatabase: DatasetDatabase,
    private val profileKeyPairDatabaseAdapter: ProfileKeyPairDatabase,
    private val profileDataEncryptionService: ProfileDataEncryption,
    private val digitalSignature: ECDSA,
    private val profilePublicKeyUploader: ProfilePublicKeyUploader,
    private val encryptionKeyProvider: ProfileEncryptionKeyProvider,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) : UploadProfilePublicKey {

    override suspend fun invoke(
        uploadProfilePublicKeyRequest: UploadProfilePublicKey.UploadProfilePublicKeyRequest
    ): UploadProfilePublicKey.UploadProfilePublicKeyResult = withContext(workDispatcher) {
        try {
            val profileId = uploadProfilePublicKeyRequest.profileId
            val profileData = profileDatabaseAdapter.getProfileDataForUploadingPublicKey(profileId)
            // The key comes from the PIN and the salt stored with the profile, and the same key
            // opens all three encrypted values below.
            val encryptionKey = encryptionKeyProvider.get(uploadProfilePublicKeyRequest.profilePin, profileData.salt)
            // The seed is opened first, so a wrong PIN normally throws DecryptionException here,
            // before the key pair is read.
            val seed = profileDataEncryptionService.decrypt(encryptionKey, profileData.seed)
            val profileKeyPair = profileKeyPairDatabaseAdapter.getProfileKeyPair(profileId)
            val privateKey = profileDataEncryptionService.decrypt(encryptionKey, profileKeyPair.privateKey)
            // A profile without a primary dataset makes checkNotNull throw IllegalStateException,
            // which the general catch turns into Error("Profile has no primary dataset").
            val primaryDatasetData = profileDataEncryptionService.decrypt(
                encryptionKey,
                checkNotNull(datasetDatabase.getPrimaryDatasetData(profileId)) { "Profile has no primary dataset" }
            )
            // The PID token is generated from the seed read as UTF-8 text. The signature covers
            // the UTF-8 bytes of KEY_UPLOAD_DATA, which are sent in the same request.
            val uploadRequest = ProfilePublicKeyUploadRequest(
                userId = profileData.userId,
                organizationId = profileData.organizationId,
                pidToken = PidToken.generate(seed.toString(Charsets.UTF_8)),
                profilePublicKey = profileKeyPair.publicKey,
                keyUploadData = KEY_UPLOAD_DATA,
                keyUploadSignature = digitalSignature.sign(KEY_UPLOAD_DATA.toByteArray(), privateKey),
                primaryDatasetData = primaryDatasetData
            )
            // An Error from the uploader passes its message through and leaves the stored upload
            // status untouched.
            when (val result = profilePublicKeyUploader.upload(uploadRequest)) {
                ProfilePublicKeyUploadResult.Success -> {
                    // Marked only once the server accepted the key.
                    profileKeyPairDatabaseAdapter.setProfilePublicKeyStatusAsUploaded(profileId)
                    // The returned status is built here, not read back from the database.
                    UploadProfilePublicKey.UploadProfilePublicKeyResult.Success(
                        ProfileKeyPairStatus.Generated(publicKeyUploaded = true)
                    )
                }
                is ProfilePublicKeyUploadResult.Error ->
                    UploadProfilePublicKey.UploadProfilePublicKeyResult.Error(result.message)
            }
        } catch (_: ProfileDataEncryption.DecryptionException) {
            // This catch must come before the general one; in the other order a wrong PIN would be
            // reported as a plain Error.
            UploadProfilePublicKey.UploadProfilePublicKeyResult.PinIsIncorrect
        } catch (e: Exception) {
            e.printStackTrace()
            // Any other failure, such as a database read, signing or the network, becomes Error
            // with the exception's message, or a fixed text when it has none.
            UploadProfilePublicKey.UploadProfilePublicKeyResult.Error(
                e.localizedMessage ?: "Cannot upload profile public key"
            )
        }
    }

    companion object {
        /**
         * Fixed data signed with the profile's private key, so the server can check the uploaded key.
         */
        private const val KEY_UPLOAD_DATA = "ABCD1234"
    }
}
