/*
 * Holds one profile's dataset payload, signature and verification flag, without the name, type or
 * schema that DatasetEntity carries.
 */
package io.alnelio.android.core.storage.db.entity

data class DatasetDataEntity(
    val id: Long = 0,
    val data: String?,
    val signature: String,
    val verified: Boolean = false,
    val publicId: String,
    val profileId: Long
)
