package io.alnelio.android.core.common.domain.dto

/**
 * Describes the status of the key pair generated for a profile
 */
sealed class ProfileKeyPairStatus {
    /**
     * The default is false, but the adapter always passes the stored flag.
     */
    data class Generated(val publicKeyUploaded: Boolean = false) : ProfileKeyPairStatus()
    object NotGenerated : ProfileKeyPairStatus()
}
