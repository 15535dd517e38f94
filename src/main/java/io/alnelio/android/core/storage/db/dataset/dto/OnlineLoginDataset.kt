/*
 * Carries a login dataset's public identifier and raw bytes; the generated equals compares the
 * byte array by reference, not by content.
 */
package io.alnelio.android.core.storage.db.dataset.dto

data class OnlineLoginDataset(
    val publicId: String,
    val data: ByteArray
)
