/*
 * Holds ids, optional data defaulting to null and an unverified-by-default flag.
 */
package io.alnelio.android.core.storage.db.model

data class SwiftLoginDataset (
    val id: Long,
    val publicId: String,
    val data: String? = null,
    val verified: Boolean = false
)
