/*
 * Carries out online login on a background dispatcher. It derives a profile key from the PIN and
 * stored salt, decrypts the user seed and the datasets the token requires, builds a PID token from
 * the seed, and sends these to the requestor. A decryption failure becomes PinIsIncorrect and any
 * other exception becomes Error, so the call returns a result instead of throwing.
 */
package io.alnelio.android.core.swiftlogin.domain.onlinelogin

import io.alnelio.android.core.common.domain.DatasetDatabase
import io.alnelio.android.core.common.domain.PidToken
import io.alnelio.android.core.common.domain.ProfileDataEncryption
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.ProfileEncryptionKeyProvider
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.SwiftOnlineLogin.SwiftOnlineLoginRequest
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.SwiftOnlineLogin.SwiftOnlineLoginResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwiftOnlineLoginImpl(
    private val profileDatabase: ProfileDatabase,
    private val datasetDatabase: DatasetDatabase,
    private val profileDataEncryption: ProfileDataEncryption,
    private val onlineLoginRequestor: OnlineLoginRequestor,
    private val profileEncryptionKeyProvider: ProfileEncryptionKeyProvider,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) : SwiftOnlineLogin {

    /**
     * Database reads, decryption and the request all run on workDispatcher, which is
     * Dispatchers.Default unless the constructor is given another.
     */
    override suspend fun invoke(swiftOnlineLoginRequest: SwiftOnlineLoginRequest): SwiftOnlineLoginResult =
        withContext(workDispatcher) {
            try {
                val loginToken = swiftOnlineLoginRequest.loginToken

                val userIdSeedAndSalt = profileDatabase.getProfileUserIdSeedAndSalt(
                    swiftOnlineLoginRequest.profileId
                )

                // The PIN is never compared directly; whether it is right shows only when this key
                // is used to decrypt.
                val profileKey =
                    profileEncryptionKeyProvider.get(swiftOnlineLoginRequest.profilePin, userIdSeedAndSalt.salt)

                // The seed is decrypted before any dataset is read, so if the key is wrong and
                // decryption throws, nothing below runs and no request is sent.
                val decryptedSeed = profileDataEncryption.decrypt(profileKey, userIdSeedAndSalt.seed)

                // Only the datasets whose public ids the token lists are fetched, still encrypted;
                // an empty list yields a request with no datasets.
                val encryptedDatasets = datasetDatabase.getProfileDatasetDataByPublicIds(
                    swiftOnlineLoginRequest.profileId,
                    loginToken.requiredDatasetsIds
                )

                // copy keeps each dataset's other fields and swaps only its data for plaintext;
                // one failed decryption ends the whole login.
                val decryptedDatasets = encryptedDatasets.map {
                    it.copy(
                        data = profileDataEncryption.decrypt(
                            profileKey,
                            it.data
                        )
                    )
                }

                val seedString = decryptedSeed.toString(Charsets.UTF_8)

                // The seed's bytes are read as UTF-8 text and handed to PidToken.generate.
                val pidToken = PidToken.generate(seedString)

                val request = OnlineLoginRequestor.OnlineLoginRequest(
                    organizationId = loginToken.organizationId,
                    authenticationId = loginToken.authenticationId,
                    userId = userIdSeedAndSalt.userId,
                    pidToken = pidToken,
                    requiredDatasets = decryptedDatasets
                )

                // The requestor's Success and Error map onto this interface's results, and the
                // error message passes through unchanged.
                when (val response = onlineLoginRequestor.request(request)) {
                    OnlineLoginRequestor.OnlineLoginResult.Success -> SwiftOnlineLoginResult.Success
                    is OnlineLoginRequestor.OnlineLoginResult.Error -> SwiftOnlineLoginResult.Error(
                        response.message
                    )
                }
            } catch (e: ProfileDataEncryption.DecryptionException) {
                // A key derived from a wrong PIN cannot decrypt the profile data
                SwiftOnlineLoginResult.PinIsIncorrect
            } catch (e: Exception) {
                // Failures from the database lookups or the network request land here; a null
                // localized message falls back to a fixed text.
                e.printStackTrace()

                SwiftOnlineLoginResult.Error(e.localizedMessage ?: "Login failed")
            }
        }
}
