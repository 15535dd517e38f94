/*
 * Derives a profile's key pair from its stored encrypted seed, saves it, and reports the outcome
 * as a result value rather than an exception. The caller's PIN and the stored salt give an
 * encryption key, and that key decrypts the seed. The seed and the injected generator produce the
 * key pair. The same key then encrypts the private key, which is saved next to the unencrypted
 * public key under the profile id. A DecryptionException anywhere in these steps becomes
 * PinIsIncorrect, and any other exception becomes Error.
 */
package io.alnelio.android.core.viewprofile.domain

import io.alnelio.android.core.common.domain.ECKeyPairGenerator
import io.alnelio.android.core.common.domain.ProfileDataEncryption
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.ProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.ProfileKeyPair
import io.alnelio.android.core.common.domain.ProfileKeyPairDatabase
import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GenerateProfileKeyPairImpl(
    private val profileDatabase: ProfileDatabase,
    private val profileDataEncryption: ProfileDataEncryption,
    private val ecKeyPairGenerator: ECKeyPairGenerator,
    private val profileKeyPairDatabase: ProfileKeyPairDatabase,
    private val profileEncryptionKeyProvider: ProfileEncryptionKeyProvider,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) : GenerateProfileKeyPair {

    /**
     * withContext runs the whole body on workDispatcher, which is Dispatchers.Default unless
     * injected, and hands the result back in the caller's context.
     */
    override suspend operator fun invoke(
        profileKeyPairGenerationRequest: GenerateProfileKeyPair.ProfileKeyPairGenerationRequest
    ): GenerateProfileKeyPair.ProfileKeyPairGenerationResult = withContext(
        workDispatcher
    ) {
        try {
            val profileSeedAndSalt = profileDatabase.getProfileSeedAndSalt(
                profileKeyPairGenerationRequest.profileId
            )
            // This one key both decrypts the seed and encrypts the new private key, so both depend
            // on the same PIN and salt.
            val encryptionKey = profileEncryptionKeyProvider.get(
                profileKeyPairGenerationRequest.profilePin,
                profileSeedAndSalt.salt
            )
            val seed = profileDataEncryption.decrypt(
                encryptionKey,
                profileSeedAndSalt.seed
            )
            val profileKeyPair = ProfileKeyPair.create(seed, ecKeyPairGenerator)
            val profileEncryptedPrivateKey = profileDataEncryption.encrypt(
                encryptionKey, profileKeyPair.privateKey
            )
            // Only the private key is encrypted; the public key is stored exactly as the key pair
            // produced it.
            val profileKeyPairToPersist = ProfileKeyPairDatabase.ProfileKeyPair(
                profileKeyPairGenerationRequest.profileId,
                profileEncryptedPrivateKey,
                profileKeyPair.publicKey
            )
            // Success is built only after save returns, so a failing save ends in the generic
            // Error branch.
            profileKeyPairDatabase.save(profileKeyPairToPersist)
            GenerateProfileKeyPair.ProfileKeyPairGenerationResult.Success(
                ProfileKeyPairStatus.Generated()
            )
        } catch (_: ProfileDataEncryption.DecryptionException) {
            // This handler comes before the broader Exception handler, so a wrong PIN is reported
            // on its own instead of as Error.
            GenerateProfileKeyPair.ProfileKeyPairGenerationResult.PinIsIncorrect
        } catch (e: Exception) {
            e.printStackTrace()
            // A fixed fallback text is used when the exception has no localized message.
            GenerateProfileKeyPair.ProfileKeyPairGenerationResult.Error(
                e.localizedMessage ?: "Cannot generate profile keypair"
            )
        }
    }
}
