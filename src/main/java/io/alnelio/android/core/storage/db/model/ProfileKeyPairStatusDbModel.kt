/*
 * Public key and its upload flag, keyed by the owning profileId.
 */
package io.alnelio.android.core.storage.db.model

data class ProfileKeyPairStatusDbModel(val profileId: Long, val publicKey: String, val publicKeyUploaded: Boolean)
