package io.alnelio.android.core.storage.db.profile.dto

import androidx.room.ColumnInfo

/**
 * What the public key upload needs from the profile row.
 */
data class ProfileDataForUploadingPublicKey(
    @ColumnInfo(name = "user_id") val userId: String,
    @ColumnInfo(name = "organization_id") val organizationId: String,
    val seed: ByteArray,
    val salt: ByteArray
)
