/*
 * Supplies Bouncy Castle versions of the provider's elliptic-curve operations: building a private
 * key from an integer on the default curve, recovering a public key from a private key, signing,
 * decoding a compressed public point, and ECIES-style decryption. Decryption runs ECDH between the
 * client private key and the peer public key, passes the raw secret through deriveSecretKey, and
 * uses the result as an AES-CBC key with a fixed IV. Every failure in agreement or decryption
 * surfaces as the same generic Exception, and the original cause is not kept.
 */
package io.alnelio.android.core.cryptography.bouncycastle

import io.alnelio.android.core.cryptography.AlneLioECCryptoProvider
import io.alnelio.android.core.cryptography.decodeBase64String
import org.bouncycastle.jce.ECNamedCurveTable
import org.bouncycastle.jce.spec.ECPrivateKeySpec
import org.bouncycastle.jce.spec.ECPublicKeySpec
import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.Signature
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class BouncyCastleECCryptoProvider : AlneLioECCryptoProvider() {
    override fun extractECPublicKey(privateKey: ECPrivateKey): ECPublicKey {
        // The cast needs a Bouncy Castle key, because its parameters supply a generator point that
        // can be multiplied by d; any other key implementation fails with ClassCastException.
        val bcPrivateKey = privateKey as org.bouncycastle.jce.interfaces.ECPrivateKey
        val ecParameterSpec = bcPrivateKey.parameters
        val point = ecParameterSpec.g.multiply(bcPrivateKey.d)
        val pubKeySpec = ECPublicKeySpec(point, ecParameterSpec)
        return KeyFactory.getInstance("EC").generatePublic(pubKeySpec) as ECPublicKey
    }

    override fun getECPrivateKeyFromInteger(privateValue: BigInteger): ECPrivateKey {
        val ecParameterSpec = ECNamedCurveTable.getParameterSpec(DEFAULT_EC_CURVE)
        val accountECKeyPair = ECPrivateKeySpec(privateValue, ecParameterSpec)
        return KeyFactory.getInstance("EC").generatePrivate(accountECKeyPair) as ECPrivateKey
    }

    override fun ecdsaSign(data: ByteArray, ecPrivateKey: ECPrivateKey): ByteArray {
        val signer: Signature = Signature.getInstance("SHA256withECDSA", "BC")
        signer.initSign(ecPrivateKey)
        signer.update(data)
        return signer.sign()
    }

    override fun readCompressedECPublicKey(compressedECPublicKeyBytes: ByteArray): ECPublicKey {
        val ecParametersSpec = ECNamedCurveTable.getParameterSpec(DEFAULT_EC_CURVE)
        // decodePoint recovers the full point from the encoded bytes, with the prefix byte
        // selecting the compressed form; bytes that do not describe a point on the curve make it
        // throw.
        val ecPublicKeyPoint = ecParametersSpec.curve.decodePoint(compressedECPublicKeyBytes)
        val serverECPublicKeySpec = ECPublicKeySpec(ecPublicKeyPoint, ecParametersSpec)
        val keyFactory = KeyFactory.getInstance("EC")
        return keyFactory.generatePublic(serverECPublicKeySpec) as ECPublicKey
    }

    override fun eciesDecrypt(cipherText: ByteArray, clientPrivateKey: ECPrivateKey, peerPublicKey: ECPublicKey): String {
        val sharedSecret = deriveSecretKey(ecdhGenerateSharedSecret(clientPrivateKey, peerPublicKey))

        // Fixed IV shared with the encrypting side
        val iv = DEFAULT_ECIES_IV.decodeBase64String()

        try {
            val aesCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            // The AES key length is whatever deriveSecretKey returns; a length other than 16, 24
            // or 32 bytes makes init throw, and the catch below turns that into the generic
            // failure.
            aesCipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(sharedSecret, "AES"), IvParameterSpec(iv))
            return String(aesCipher.doFinal(cipherText), Charsets.UTF_8)
        } catch (e: Exception) {
            throw Exception("Swift login failed")
        }
    }

    private fun ecdhGenerateSharedSecret(clientPrivateKey: ECPrivateKey, peerPublicKey: ECPublicKey): ByteArray {
        val keyAgreement = KeyAgreement.getInstance("ECDH", "BC")

        try {
            keyAgreement.init(clientPrivateKey)
        } catch (_: Exception) {
            throw Exception("Swift login failed")
        }

        try {
            // Passing true marks this as the final phase, since two-party ECDH needs only the one
            // peer key.
            keyAgreement.doPhase(peerPublicKey, true)
        } catch (_: InvalidKeyException) {
            throw Exception("Swift login failed")
        } catch (_: IllegalStateException) {
            throw Exception("Swift login failed")
        }

        try {
            return keyAgreement.generateSecret()
        } catch (_: IllegalStateException) {
            throw Exception("Swift login failed")
        }
    }
}
