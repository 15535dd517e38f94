package io.alnelio.android.core.storage.db.profile.dto

/**
 * The encrypted seed and the PBKDF2 salt of a profile.
 */
data class ProfileSeedAndSalt(
    val seed: ByteArray,
    val salt: ByteArray
)
