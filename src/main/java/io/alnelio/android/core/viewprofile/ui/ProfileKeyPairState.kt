package io.alnelio.android.core.viewprofile.ui

/**
 * Sealed class that represents the possible states related to profile keys pair
 */
internal sealed class ProfileKeyPairState {
    /*
     * A key pair has not been generated for the selected profile
     */
    object KeyPairNotGenerated : ProfileKeyPairState()
    /*
     * Key pair has been generated; publicKeyUploaded tells whether the public key has been uploaded
     */
    data class KeyPairGenerated(val publicKeyUploaded: Boolean) : ProfileKeyPairState()
}
