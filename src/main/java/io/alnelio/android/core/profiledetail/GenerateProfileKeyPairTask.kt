/*
 * Derives a key pair from a profile's stored seed on the work dispatcher and saves both keys
 * Base64-encoded under the profile id. On success it returns the profile id with the public key. A
 * missing seed and a failed save both return Failure with the same message.
 */
package io.alnelio.android.core.profiledetail

import io.alnelio.android.core.cryptography.encodeToBase64String
import io.alnelio.android.core.storage.ProfileKeyPairStorage
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.util.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GenerateProfileKeyPairTask(
    private val profileStorage: ProfileStorage,
    private val profileKeyPairStorage: ProfileKeyPairStorage,
    private val profileKeyPairGenerator: ProfileKeyPairGenerator,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    suspend fun execute(profileId: Long): Result<ProfileKeyPairStorage.ProfileKeyPairStatus> {
        return withContext(workDispatcher) {
            // With no seed for this id, no key can be derived, so nothing is generated or saved.
            val profileSeed = profileStorage.getProfileSeed(profileId) ?: return@withContext Result.Failure(
                "Failed to generate keypair",
            )
            val keyPair = profileKeyPairGenerator.generate(profileSeed)
            val profileKeyPair = ProfileKeyPairStorage.ProfileKeyPair(
                privateKey = keyPair.privateKey.encodeToBase64String(),
                publicKey = keyPair.publicKey.encodeToBase64String(),
                profileId = profileId,
            )
            val isSaved = profileKeyPairStorage.save(profileKeyPair)
            if (isSaved) {
                // Only the public half goes back to the caller; the private key is kept only in
                // storage.
                Result.Success(
                    ProfileKeyPairStorage.ProfileKeyPairStatus(
                        profileId = profileId,
                        publicKey = profileKeyPair.publicKey,
                    ),
                )
            } else {
                Result.Failure("Failed to generate keypair")
            }
        }
    }
}
