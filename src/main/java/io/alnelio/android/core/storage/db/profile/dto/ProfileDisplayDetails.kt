package io.alnelio.android.core.storage.db.profile.dto

import androidx.room.ColumnInfo

/**
 * What the profile screen shows.
 */
data class ProfileDisplayDetails(
    val id: Long,
    val name: String,
    @ColumnInfo(name = "organization_name") val organizationName: String,
    @ColumnInfo(name = "user_full_name") val userFullName: String
)
