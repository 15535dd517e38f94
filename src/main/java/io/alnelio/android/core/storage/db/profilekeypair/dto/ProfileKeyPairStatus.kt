/*
 * Holds the public_key_uploaded flag returned by getProfileKeyPairStatus.
 */
package io.alnelio.android.core.storage.db.profilekeypair.dto

import androidx.room.ColumnInfo

data class ProfileKeyPairStatus(
    @ColumnInfo(name = "public_key_uploaded") val publicKeyUploaded: Boolean
)
