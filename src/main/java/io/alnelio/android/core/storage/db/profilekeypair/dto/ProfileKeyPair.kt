package io.alnelio.android.core.storage.db.profilekeypair.dto

/**
 * Public and private key pair of a profile.
 */
data class ProfileKeyPair(
    val profileId: Long,
    val privateKey: ByteArray,
    val publicKey: ByteArray
)
