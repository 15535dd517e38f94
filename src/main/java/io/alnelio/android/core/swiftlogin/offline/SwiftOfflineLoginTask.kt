/*
 * Runs an offline login in two phases. start loads the stored key pair for a profile and checks
 * that its public key was uploaded. onDataUnlocked then decrypts the login challenge with ECIES,
 * using that private key and the server's compressed ephemeral public key, to get a login code.
 * Work runs on workDispatcher, while listener callbacks are switched onto eventDispatcher. The key
 * pair, login data and listener are kept in mutable fields between the two calls, so start must
 * succeed before onDataUnlocked can.
 */
package io.alnelio.android.core.swiftlogin.offline

import io.alnelio.android.core.cryptography.AlneLioECCryptoProvider
import io.alnelio.android.core.cryptography.decodeBase64String
import io.alnelio.android.core.storage.ProfileKeyPairStorage
import io.alnelio.android.core.swiftlogin.SwiftLoginData
import java.security.KeyFactory
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwiftOfflineLoginTask(
    private val profileKeyPairStorage: ProfileKeyPairStorage,
    private val alneLioECCryptoProvider: AlneLioECCryptoProvider,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val eventDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    /**
     * Assigned only when start finds a key pair whose public key has been uploaded.
     */
    private var profileKeyPair: ProfileKeyPairStorage.ProfileKeyPair? = null
    private var loginData: SwiftLoginData.OfflineLoginData? = null
    private var listener: SwiftOfflineLoginListener? = null

    internal suspend fun start(params: Params, listener: SwiftOfflineLoginListener) {
        // The listener and login data are stored before the key checks, so they are kept even when
        // start reports a failure.
        this.listener = listener
        this.loginData = params.loginData
        withContext(workDispatcher) {
            val existingProfileKeyPair = profileKeyPairStorage.get(params.profileId)
            if (existingProfileKeyPair == null) {
                dispatchEvent { listener.onLoginFailure(message = "Please generate profile keypair") }
                return@withContext
            }
            if (!existingProfileKeyPair.publicKeyUploaded) {
                dispatchEvent { listener.onLoginFailure(message = "Please upload the profile public key") }
                return@withContext
            }
            this@SwiftOfflineLoginTask.profileKeyPair = existingProfileKeyPair
            dispatchEvent { listener.onDataLoaded() }
        }
    }

    suspend fun onDataUnlocked() {
        withContext(workDispatcher) {
            // Guards against onDataUnlocked being called before a successful start; the !!
            // operators below rely on this check.
            if (profileKeyPair == null || loginData == null) {
                dispatchEvent { listener?.onLoginFailure(message = "Swift login failed") }
                return@withContext
            }
            return@withContext try {
                val profilePrivateKey = readProfilePrivateKey(
                    base64EncodedProfilePrivateKey = profileKeyPair!!.privateKey
                )
                val serverPublicKey = readPeerPublicKey(
                    base64EncodedCompressedPeerPublicKey = loginData!!.ephemeralPublicKey
                )

                val challenge = decodeBase64String(data = loginData!!.challenge)
                // The decrypted challenge is the login code passed to onLoginSuccess.
                val loginCode = alneLioECCryptoProvider.eciesDecrypt(
                    cipherText = challenge,
                    clientPrivateKey = profilePrivateKey,
                    peerPublicKey = serverPublicKey
                )
                dispatchEvent {
                    listener?.onLoginSuccess(loginCode = loginCode)
                }
            } catch (ex: Exception) {
                dispatchEvent {
                    listener?.onLoginFailure(message = ex.localizedMessage ?: "Swift login failed")
                }
            }
        }
    }

    private fun readProfilePrivateKey(base64EncodedProfilePrivateKey: String): ECPrivateKey {
        val encodedPrivateKey = decodeBase64String(data = base64EncodedProfilePrivateKey)
        // The stored private key must be PKCS#8 encoded; any other encoding makes generatePrivate
        // throw, and onDataUnlocked reports that as a failure.
        return KeyFactory.getInstance("EC").generatePrivate(
            PKCS8EncodedKeySpec(encodedPrivateKey)
        ) as ECPrivateKey
    }

    private fun readPeerPublicKey(base64EncodedCompressedPeerPublicKey: String): ECPublicKey {
        val compressedPublicKey = decodeBase64String(data = base64EncodedCompressedPeerPublicKey)
        return alneLioECCryptoProvider.readCompressedECPublicKey(
            compressedECPublicKeyBytes = compressedPublicKey
        )
    }

    /**
     * Switches to eventDispatcher, which is Main by default, for the callback, then resumes on the
     * caller's context.
     */
    private suspend fun dispatchEvent(event: () -> Unit) {
        withContext(eventDispatcher) {
            event.invoke()
        }
    }

    data class Params(
        val profileId: Long,
        val loginData: SwiftLoginData.OfflineLoginData
    )

    /**
     * onDataLoaded follows a successful start; onLoginSuccess or onLoginFailure reports the
     * outcome of onDataUnlocked, and start can also end in onLoginFailure.
     */
    interface SwiftOfflineLoginListener {
        fun onDataLoaded()

        fun onLoginSuccess(loginCode: String)

        fun onLoginFailure(message: String)
    }
}
