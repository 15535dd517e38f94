/*
 * Pairs a dataset's public identifier with its raw byte content.
 */
package io.alnelio.android.core.common.domain.dto

data class DatasetPublicIdAndData(
    val publicId: String,
    val data: ByteArray
)
