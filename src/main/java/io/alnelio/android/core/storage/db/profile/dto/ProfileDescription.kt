package io.alnelio.android.core.storage.db.profile.dto

import androidx.room.ColumnInfo

/**
 * Id and name of a stored profile.
 */
data class ProfileDescription(
    @ColumnInfo(name = "id") val profileId: Long,
    @ColumnInfo(name = "name") val profileName: String
)
