/*
 * Turns a profile PIN and that profile's salt into a SecretKey, possibly throwing the declared
 * checked exceptions.
 */
package io.alnelio.android.core.common.domain

import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.SecretKey

interface ProfileEncryptionKeyProvider {
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun get(profilePin: String, profileSalt: ByteArray): SecretKey
}
