/*
 * Derives a profile's secret key by appending the device id to the PIN and passing the result,
 * with the profile salt, to the PBKDF2 helper.
 */
package io.alnelio.android.core.common.domain.adapter

import io.alnelio.android.core.common.domain.DeviceIdProvider
import io.alnelio.android.core.common.domain.ProfileEncryptionKeyProvider
import io.alnelio.android.core.cryptography.PBKDF2
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.SecretKey

internal class DefaultProfileEncryptionKeyProvider(
        private val deviceIdProvider: DeviceIdProvider
) : ProfileEncryptionKeyProvider {

    @Throws(
            NoSuchAlgorithmException::class,
            InvalidKeySpecException::class
    )
    override fun get(profilePin: String, profileSalt: ByteArray): SecretKey {
        // With the device id in the input, the same PIN and salt give a different key wherever the
        // device id differs.
        val key = profilePin + deviceIdProvider.get()
        return PBKDF2().derive(key, profileSalt)
    }
}
