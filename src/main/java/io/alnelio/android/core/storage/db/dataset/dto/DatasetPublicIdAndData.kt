/*
 * Pairs a dataset's public identifier with its raw byte payload.
 */
package io.alnelio.android.core.storage.db.dataset.dto

data class DatasetPublicIdAndData(
    val publicId: String,
    val data: ByteArray
)
