/*
 * Derives an elliptic-curve profile key pair from a text seed mixed with fresh randomness, and
 * returns both keys as encoded byte arrays. Default hashes the seed, appends a random 16-byte
 * nonce and hashes again. AlneLioECCryptoProvider turns the resulting 256-bit number into the
 * private key and then extracts the matching public key from it. Because the nonce is new on each
 * call, the same seed yields a different pair every time.
 */
package io.alnelio.android.core.profiledetail

import io.alnelio.android.core.cryptography.AlneLioECCryptoProvider
import io.alnelio.android.core.cryptography.sha256
import java.math.BigInteger
import java.security.SecureRandom
import java.security.interfaces.ECPrivateKey

interface ProfileKeyPairGenerator {

    /**
     * Overrides equals and hashCode so that pairs compare by array content; the data-class
     * defaults would compare the arrays by reference.
     */
    data class ProfileKeyPair(val privateKey: ByteArray, val publicKey: ByteArray) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ProfileKeyPair

            if (!privateKey.contentEquals(other.privateKey)) return false
            if (!publicKey.contentEquals(other.publicKey)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = privateKey.contentHashCode()
            result = 31 * result + publicKey.contentHashCode()
            return result
        }
    }

    fun generate(profileSeed: String): ProfileKeyPair

    class Default(
        private val alneLioECCryptoProvider: AlneLioECCryptoProvider
    ): ProfileKeyPairGenerator {

        override fun generate(profileSeed: String): ProfileKeyPair {
            val profilePrivateKey = generateProfilePrivateKey(profileSeed.toByteArray())
            val profilePublicKey = alneLioECCryptoProvider.extractECPublicKey(profilePrivateKey)

            return ProfileKeyPair(
                privateKey = profilePrivateKey.encoded,
                publicKey = profilePublicKey.encoded
            )
        }

        private fun generateProfilePrivateKey(seed: ByteArray): ECPrivateKey {
            val nonce: ByteArray = generateNonce()
            val privateBytes = generatePrivateBytes(seed, nonce)
            // Signum 1 reads the 32 digest bytes as an unsigned value, so a leading byte such as
            // 0x80 never makes the integer negative.
            val privateInt = BigInteger(1, privateBytes)
            return alneLioECCryptoProvider.getECPrivateKeyFromInteger(privateInt)
        }

        private fun generateNonce(): ByteArray {
            val bytes = ByteArray(16)
            val random = SecureRandom()
            random.nextBytes(bytes)
            return bytes
        }

        // SHA-256 over the seed's SHA-256 digest followed by the nonce
        private fun generatePrivateBytes(seed: ByteArray, nonce: ByteArray): ByteArray {
            val input = ByteArray(32 + 16)
            sha256(seed).copyInto(input)
            nonce.copyInto(input, 32)

            return sha256(input)
        }
    }
}
