/*
 * Flags for whether the key pair exists and whether its public key is uploaded; both default to
 * false.
 */
package io.alnelio.android.core.profiledetail

data class ProfileKeyPairStatus (
    val generated: Boolean = false,
    val publicKeyUploaded: Boolean = false
)
