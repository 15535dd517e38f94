/*
 * Room table of datasets that belong to profiles.
 */
package io.alnelio.android.core.storage.db.dataset

import androidx.room.Entity
import androidx.room.ForeignKey
import io.alnelio.android.core.storage.db.profile.ProfileEntity2

/**
 * The composite key lets one public id exist once per profile, and deleting a ProfileEntity2 row
 * removes its datasets.
 */
@Entity(
    tableName = "DatasetEntity2",
    foreignKeys = [
        ForeignKey(
            entity = ProfileEntity2::class,
            parentColumns = ["id"],
            childColumns = ["profileId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    primaryKeys = ["publicId", "profileId"]
)
/**
 * New rows default to unverified with no data.
 */
data class DatasetEntity2(
    val name: String,
    val type: String,
    val schema: String,
    val data: ByteArray? = null,
    val signature: String,
    val verified: Boolean = false,
    val publicId: String,
    val profileId: Long
)
