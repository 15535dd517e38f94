package io.alnelio.android.core.storage.db.profile.dto

import androidx.room.ColumnInfo

/**
 * The user id, encrypted seed and salt of a profile.
 */
data class ProfileUserIdSeedAndSalt(
    @ColumnInfo(name = "user_id") val userId: String,
    val seed: ByteArray,
    val salt: ByteArray
)
