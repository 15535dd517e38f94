/*
 * Encrypts and decrypts profile bytes with AES through the JCA Cipher, using whatever key the
 * caller passes in. A fresh Cipher is created on each call, so no cipher state is held between
 * calls. Encryption lets JCA exceptions propagate, while decryption turns any failure into the
 * domain DecryptionException.
 */
package io.alnelio.android.core.common.domain.adapter

import io.alnelio.android.core.common.domain.ProfileDataEncryption
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

internal class ProfileDataEncryptionService: ProfileDataEncryption {

    companion object {
        /**
         * PKCS5 padding always pads up to the next 16-byte block: 20 bytes encrypt to 32, and 16
         * bytes also become 32.
         */
        private const val AES_ALGORITHM = "AES/ECB/PKCS5PADDING"
    }

    @Throws(
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
    )
    override fun encrypt(key: SecretKey, profileData: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AES_ALGORITHM)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(profileData)
    }

    override fun decrypt(key: SecretKey, encryptedProfileData: ByteArray): ByteArray {
        return try {
            val cipher = Cipher.getInstance(AES_ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, key)
            cipher.doFinal(encryptedProfileData)
        } catch (e: Exception) {
            // The wrapped value is the caught exception's cause, not the exception itself, so a
            // failure that has no cause arrives with a null cause.
            throw ProfileDataEncryption.DecryptionException(e.cause)
        }
    }
}
