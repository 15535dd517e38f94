/*
 * Room row for organization_public_key: organization_id is the primary key, so each organization
 * holds at most one public key string.
 */
package io.alnelio.android.core.storage.db.organizationpublickey

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "organization_public_key")
data class OrganizationPublicKeyEntity2(
    @PrimaryKey @ColumnInfo(name = "organization_id") val organizationId: String,
    @ColumnInfo(name = "public_key") val publicKey: String
)
