/*
 * Describes a profile's dataset in full: name, type, schema, optional data and signature, with
 * verified starting false and data starting null.
 */
package io.alnelio.android.core.storage.db.entity

data class DatasetEntity(
    val id: Long = 0,
    val name: String,
    val type: String,
    val schema: String,
    val data: String? = null,
    val signature: String,
    val verified: Boolean = false,
    val publicId: String,
    val profileId: Long
)
