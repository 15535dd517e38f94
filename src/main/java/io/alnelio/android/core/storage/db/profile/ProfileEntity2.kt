/*
 * Room row for the profile table: ties a user and organization to display names and a binary seed
 * and salt. ProfileDao2 reads these back in column subsets.
 */
package io.alnelio.android.core.storage.db.profile

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "profile")
data class ProfileEntity2(
    @PrimaryKey(autoGenerate = true) val id: Long = 0, // 0 lets the id be generated on insert
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "organization_id") val organizationId: String,
    @ColumnInfo(name = "organization_name") val organizationName: String,
    @ColumnInfo(name = "user_id") val userId: String,
    @ColumnInfo(name = "user_full_name") val userFullName: String,
    val seed: ByteArray,
    val salt: ByteArray
)
