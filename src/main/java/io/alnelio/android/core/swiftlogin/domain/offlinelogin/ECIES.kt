/*
 * Base for ECIES decryption: subclasses implement decrypt from a ciphertext, the client's encoded
 * private key and the peer's compressed public key. They can draw on the shared curve name, IV and
 * cipher constants, and on deriveSecretKey to turn an agreed secret into an AES key.
 */
package io.alnelio.android.core.swiftlogin.domain.offlinelogin

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.spec.InvalidKeySpecException
import java.util.Arrays

abstract class ECIES {

    companion object {

        @JvmStatic
        protected val DEFAULT_EC_CURVE = "secp256k1"

        @JvmStatic
        protected val DEFAULT_ECIES_IV = "MDEyMzQ1Njc4OTAxMjM0NQ=="

        @JvmStatic
        protected val AES_ALGORITHM = "AES/CBC/PKCS5PADDING"
    }

    // The AES key is the first 16 bytes of the SHA-512 digest of the shared secret.
    @Throws(NoSuchAlgorithmException::class)
    protected fun deriveSecretKey(sharedSecret: ByteArray): ByteArray {
        val sharedSecretDigest = MessageDigest.getInstance("SHA-512").digest(sharedSecret)
        // SHA-512 yields 64 bytes, so keeping 16 gives a 128-bit AES key.
        return Arrays.copyOf(sharedSecretDigest, 16)
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class, InvalidKeySpecException::class)
    abstract fun decrypt(cipherText: ByteArray, encodedClientPrivateKey: ByteArray, compressedPeerPublicKey: ByteArray): String

    abstract class ECIESException private constructor(cause: Throwable) : RuntimeException(cause) {
        class InvalidKeyException(cause: Throwable) : ECIESException(cause)
        class ECIESDecryptionException(cause: Throwable) : ECIESException(cause)
    }

}
