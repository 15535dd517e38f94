/*
 * Declares the elliptic-curve operations a concrete provider must supply, namely building keys,
 * ECIES decryption and ECDSA signing, and adds two shared helpers. readPKCS8EncodedECPrivateKey
 * parses a PKCS#8 blob through the platform EC KeyFactory, and deriveSecretKey turns an ECDH
 * shared secret into a symmetric key. The companion holds the curve name and a Base64-encoded IV.
 */
package io.alnelio.android.core.cryptography

import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec

public abstract class AlneLioECCryptoProvider {

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    public abstract fun getECPrivateKeyFromInteger(privateValue: BigInteger): ECPrivateKey

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    public abstract fun readCompressedECPublicKey(compressedECPublicKeyBytes: ByteArray): ECPublicKey

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    public abstract fun extractECPublicKey(privateKey: ECPrivateKey): ECPublicKey

    @Throws(NoSuchAlgorithmException::class)
    public abstract fun eciesDecrypt(
        cipherText: ByteArray,
        clientPrivateKey: ECPrivateKey,
        peerPublicKey: ECPublicKey
    ): String

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        SignatureException::class
    )
    public abstract fun ecdsaSign(
        data: ByteArray,
        ecPrivateKey: ECPrivateKey
    ): ByteArray

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    internal fun readPKCS8EncodedECPrivateKey(pkcs8EncodedPrivateKey: ByteArray): ECPrivateKey {
        val keyFactory = KeyFactory.getInstance("EC")
        // Malformed or non-PKCS#8 bytes make generatePrivate throw InvalidKeySpecException.
        return keyFactory.generatePrivate(PKCS8EncodedKeySpec(pkcs8EncodedPrivateKey)) as ECPrivateKey
    }

    @Throws(NoSuchAlgorithmException::class)
    protected fun deriveSecretKey(sharedSecret: ByteArray): ByteArray {
        val sharedSecretHash = MessageDigest.getInstance("SHA-512").digest(sharedSecret)
        // SHA-512 gives 64 bytes and only the first 16 are kept, a 128-bit AES key; any secret
        // length, e.g. 32 bytes, yields the same 16-byte key.
        return sharedSecretHash.copyOf(16)
    }

    public companion object {
        /**
         * Named curve looked up in Bouncy Castle's curve table when keys are rebuilt from raw
         * values.
         */
        public const val DEFAULT_EC_CURVE: String = "secp256k1"
        public const val DEFAULT_ECIES_IV: String = "MDEyMzQ1Njc4OTAxMjM0NQ=="
    }
}
