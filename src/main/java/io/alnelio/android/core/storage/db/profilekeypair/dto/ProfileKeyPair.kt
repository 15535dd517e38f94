package io.alnelio.android.core.storage.db.profilekeypair.dto

import androidx.room.ColumnInfo

/**
 * Public and private key pair of a profile.
 */
data class ProfileKeyPair(
    @ColumnInfo(name = "profile_id") val profileId: Long,
    @ColumnInfo(name = "private_key") val privateKey: ByteArray,
    @ColumnInfo(name = "public_key") val publicKey: ByteArray
)
