/*
 * Pairs a dataset's public id with its raw data bytes.
 */
package io.alnelio.android.core.swiftlogin.domain.onlinelogin.dto

data class OnlineLoginDataset(
    val publicId: String,
    val data: ByteArray
)
