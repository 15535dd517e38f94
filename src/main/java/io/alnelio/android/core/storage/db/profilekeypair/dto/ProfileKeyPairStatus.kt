package io.alnelio.android.core.storage.db.profilekeypair.dto

/**
 * Holds only the upload flag of a profile's public key.
 */
data class ProfileKeyPairStatus(
    val publicKeyUploaded: Boolean
)
