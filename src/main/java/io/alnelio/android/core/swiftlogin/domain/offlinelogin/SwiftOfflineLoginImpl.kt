/*
 * Recovers a login code offline by decrypting twice. A key derived from the PIN and the profile's
 * stored salt decrypts the profile's stored private key. That private key and the token's
 * ephemeral public key then decrypt the token's challenge with ECIES. The work runs on the work
 * dispatcher, and the catch blocks map exceptions to result values.
 */
package io.alnelio.android.core.swiftlogin.domain.offlinelogin

import io.alnelio.android.core.common.domain.ProfileDataEncryption
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.ProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.ProfileKeyPairDatabase
import io.alnelio.android.core.cryptography.decodeBase64String
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwiftOfflineLoginImpl(
    private val profileDatabase: ProfileDatabase,
    private val profileKeyPairDatabase: ProfileKeyPairDatabase,
    private val profileDataEncryption: ProfileDataEncryption,
    private val ecies: ECIES,
    private val profileEncryptionKeyProvider: ProfileEncryptionKeyProvider,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) : SwiftOfflineLogin {

    override suspend fun invoke(
        swiftOfflineLoginRequest: SwiftOfflineLogin.SwiftOfflineLoginRequest
    ): SwiftOfflineLogin.SwiftOfflineLoginResult {
        // Database lookups and cryptography run on workDispatcher, which defaults to
        // Dispatchers.Default, instead of the caller's thread.
        return withContext(workDispatcher) {
            try {
                val profileSalt = profileDatabase
                    .getProfileSalt(swiftOfflineLoginRequest.profileId)

                val profilePrivateKeyEncryptedMaterial = profileKeyPairDatabase
                    .getProfilePrivateKey(swiftOfflineLoginRequest.profileId)

                // The PIN only feeds key derivation with the salt; a DecryptionException from the
                // next step is what gets reported as PinIsIncorrect.
                val profileEncryptionKey = profileEncryptionKeyProvider
                    .get(
                        profilePin = swiftOfflineLoginRequest.profilePin,
                        profileSalt = profileSalt
                    )

                val privateKey = profileDataEncryption.decrypt(
                    key = profileEncryptionKey,
                    encryptedProfileData = profilePrivateKeyEncryptedMaterial
                )

                // Both token fields are Base64 strings and are decoded to raw bytes first; the
                // decrypted result is the login code itself.
                val decryptedLoginCode = ecies.decrypt(
                    cipherText = swiftOfflineLoginRequest.loginToken.challenge.decodeBase64String(),
                    encodedClientPrivateKey = privateKey,
                    compressedPeerPublicKey = swiftOfflineLoginRequest.loginToken.ephemeralPublicKey.decodeBase64String()
                )

                SwiftOfflineLogin.SwiftOfflineLoginResult.Success(
                    loginCode = decryptedLoginCode
                )
            } catch (decryptionException: ProfileDataEncryption.DecryptionException) {
                decryptionException.printStackTrace()
                return@withContext SwiftOfflineLogin.SwiftOfflineLoginResult.PinIsIncorrect
            } catch (eciesException: ECIES.ECIESException) {
                eciesException.printStackTrace()
                return@withContext SwiftOfflineLogin.SwiftOfflineLoginResult.FailedToDecryptChallenge
            } catch (exception: Exception) {
                exception.printStackTrace()
                return@withContext SwiftOfflineLogin.SwiftOfflineLoginResult.Error("Login failed")
            }
        }
    }
}
