/*
 * Decrypts an ECIES payload in stages: the client's PKCS#8 private key and the peer's compressed
 * public point are rebuilt as EC keys, ECDH through the Bouncy Castle provider yields a shared
 * secret, deriveSecretKey reduces it to an AES key, and the cipher named by AES_ALGORITHM with the
 * default IV turns the ciphertext back into a string. Key-agreement errors are wrapped as
 * ECIESException.InvalidKeyException and cipher errors as ECIESDecryptionException, while
 * key-parsing errors propagate unwrapped.
 */
package io.alnelio.android.core.cryptography

import io.alnelio.android.core.swiftlogin.domain.offlinelogin.ECIES
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.jce.ECNamedCurveTable
import org.bouncycastle.jce.spec.ECPublicKeySpec

internal class BouncyCastleECIES : ECIES() {
    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class, InvalidKeySpecException::class)
    override fun decrypt(
        cipherText: ByteArray,
        encodedClientPrivateKey: ByteArray,
        compressedPeerPublicKey: ByteArray
    ): String {
        val keyFactory = KeyFactory.getInstance("EC")
        val privateKey = keyFactory.generatePrivate(
            PKCS8EncodedKeySpec(encodedClientPrivateKey)
        ) as ECPrivateKey

        val ecSpec = ECNamedCurveTable.getParameterSpec(DEFAULT_EC_CURVE)
        // decodePoint expands the compressed encoding, a prefix byte plus the x coordinate, into a
        // full curve point and throws if it is not on the curve.
        val ecPoint = ecSpec.curve.decodePoint(compressedPeerPublicKey)
        val publicKey = keyFactory.generatePublic(
            ECPublicKeySpec(ecPoint, ecSpec)
        ) as ECPublicKey

        val agreement = ecdhGenerateSharedSecret(privateKey, publicKey)

        val aesKey = deriveSecretKey(agreement)
        val iv = decodeBase64String(DEFAULT_ECIES_IV)

        try {
            val cipher = Cipher.getInstance(AES_ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(iv))
            val decryptedPayloadBytes = cipher.doFinal(cipherText)
            // String(bytes) decodes with the default charset, which is UTF-8 on Android.
            return String(decryptedPayloadBytes)
        } catch (e: Exception) {
            throw ECIESException.ECIESDecryptionException(e)
        }
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class)
    private fun ecdhGenerateSharedSecret(
        clientPrivateKey: ECPrivateKey,
        peerPublicKey: ECPublicKey
    ): ByteArray {
        // Asking for provider "BC" throws NoSuchProviderException if Bouncy Castle is not
        // registered.
        val agreement = KeyAgreement.getInstance("ECDH", "BC")
        try {
            agreement.init(clientPrivateKey)
            agreement.doPhase(peerPublicKey, true)

            return agreement.generateSecret()
        } catch (e: Exception) {
            throw ECIESException.InvalidKeyException(e)
        }
    }
}
