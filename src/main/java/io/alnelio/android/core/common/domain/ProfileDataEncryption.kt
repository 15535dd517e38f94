package io.alnelio.android.core.common.domain

import javax.crypto.SecretKey

/**
 * Encrypts and decrypts profile data (seed, private key, dataset data) with the key derived from
 * the profile PIN.
 */
interface ProfileDataEncryption {

    fun encrypt(key: SecretKey, profileData: ByteArray): ByteArray

    /**
     * @throws DecryptionException when the key can't decrypt the data, as with a wrong PIN.
     */
    fun decrypt(key: SecretKey, encryptedProfileData: ByteArray): ByteArray

    class DecryptionException(cause: Throwable?) : Exception(cause)
}
