/*
 * Key pair tied to a profile through profileId; publicKeyUploaded starts false.
 */
package io.alnelio.android.core.storage.db.entity

data class ProfileKeyPairEntity(
    val id: Long = 0,
    val privateKey: String,
    val publicKey: String,
    val profileId: Long,
    val publicKeyUploaded: Boolean = false,
)
