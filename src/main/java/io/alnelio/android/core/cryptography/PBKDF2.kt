package io.alnelio.android.core.cryptography

import android.os.Build
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

public class PBKDF2 {
    // The key is derived with the given iteration count and key length, the defaults unless set.
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    public fun derive(password: String, salt: ByteArray,
                      iterations: Int = PBKDF2_ITERATIONS,
                      derivedKeyLength: Int = PBKDF2_KEY_LENGTH): SecretKey {
        val spec = PBEKeySpec(password.toCharArray(), salt, iterations, derivedKeyLength)
        val key = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM).generateSecret(spec)
        // The derived bytes are the AES key that encrypts the profile data.
        return SecretKeySpec(key.encoded, "AES")
    }

    public companion object {
        private const val PBKDF2_ITERATIONS = 100_000
        private const val PBKDF2_KEY_LENGTH = 256
        private val PBKDF2_ALGORITHM =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) "PBKDF2withHmacSHA256" else "PBKDF2WithHmacSHA1"
    }
}
