/*
 * Creates a profile key pair through the given generator by hashing the profile seed together with
 * a fresh random nonce, so repeated calls with one seed yield different keys.
 */
package io.alnelio.android.core.common.domain

import io.alnelio.android.core.cryptography.generateRandomBytes
import io.alnelio.android.core.cryptography.sha256
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException

class ProfileKeyPair(val privateKey: ByteArray, val publicKey: ByteArray) {

    companion object {
        private const val NONCE_LENGTH = 16

        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun create(
            profileSeed: ByteArray,
            ecKeyPairGenerator: ECKeyPairGenerator
        ): ProfileKeyPair {
            val nonce = generateRandomBytes(NONCE_LENGTH)

            // 32-byte SHA-256 of the profile seed followed by the 16-byte nonce
            val mainSeed = ByteArray(48)
            profileSeed.sha256().copyInto(mainSeed)
            // Offset 32 places the nonce right after the 32-byte digest, filling bytes 32 to 47.
            nonce.copyInto(mainSeed, 32)

            // Hashing the 48-byte buffer yields the 32-byte seed handed to the generator.
            val ecPrivateKeySeed = mainSeed.sha256()

            val ecKeyPair = ecKeyPairGenerator.generate(ecPrivateKeySeed)

            // Only the encoded byte forms of both keys are kept.
            val privateKey = ecKeyPair.privateKey.encoded
            val publicKey = ecKeyPair.publicKey.encoded

            return ProfileKeyPair(privateKey, publicKey)
        }
    }
}
