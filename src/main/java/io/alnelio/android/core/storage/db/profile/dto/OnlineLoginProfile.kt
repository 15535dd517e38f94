package io.alnelio.android.core.storage.db.profile.dto

import androidx.room.ColumnInfo

/**
 * A profile of an organization that may take part in an online login.
 */
data class OnlineLoginProfile(
    val id: Long,
    @ColumnInfo(name = "organization_id") val organizationId: String,
    @ColumnInfo(name = "user_id") val userId: String,
    val name: String
)
