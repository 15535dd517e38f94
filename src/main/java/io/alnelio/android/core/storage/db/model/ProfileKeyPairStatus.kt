/*
 * Pairs a public key with its id and an uploaded flag.
 */
package io.alnelio.android.core.storage.db.model

data class ProfileKeyPairStatus(val id: Long, val publicKey: String, val uploaded: Boolean)
