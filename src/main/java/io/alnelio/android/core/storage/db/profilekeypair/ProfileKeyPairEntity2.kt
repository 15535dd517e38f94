/*
 * Room entity for profile_key_pairs, holding one profile's private and public key as byte arrays
 * plus a public-key upload flag. The foreign key means deleting or renumbering a profile deletes
 * or updates its key pairs.
 */
package io.alnelio.android.core.storage.db.profilekeypair

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import io.alnelio.android.core.storage.db.profile.ProfileEntity2

/**
 * Public and private key pair stored for a profile, linked by [profileId].
 */
@Entity(
    tableName = "profile_key_pairs",
    foreignKeys = [
        ForeignKey(
            entity = ProfileEntity2::class,
            parentColumns = ["id"],
            childColumns = ["profile_id"],
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("profile_id")]
)
/**
 * An id of 0 lets Room generate the key. The profile_id index is not unique, so the ABORT insert
 * conflicts only on id. publicKeyUploaded starts false.
 */
data class ProfileKeyPairEntity2(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "private_key", index = false)
    val privateKey: ByteArray,
    @ColumnInfo(name = "public_key", index = false)
    val publicKey: ByteArray,
    @ColumnInfo(name = "profile_id", index = false)
    val profileId: Long,
    @ColumnInfo(name = "public_key_uploaded", index = false)
    val publicKeyUploaded: Boolean = false
)
