package io.alnelio.android.core.swiftlogin.domain

/**
 * Represents a parsed Swift login token.
 *
 * Two variants exist depending on the authentication mode:
 * - [SwiftOnlineLoginToken] — online authentication.
 * - [SwiftOfflineLoginToken] — offline authentication.
 */
sealed class SwiftLoginToken {

    /**
     * A token for online Swift login.
     *
     * @property organizationId identifier of the organization.
     * @property authenticationId identifier of the authentication request.
     * @property requiredDatasetsIds list of required dataset IDs.
     */
    data class SwiftOnlineLoginToken(
        val organizationId: String,
        val authenticationId: String,
        val requiredDatasetsIds: List<String>
    ) : SwiftLoginToken()

    /**
     * A token for offline Swift login.
     *
     * @property organizationId identifier of the organization.
     * @property challenge the offline authentication challenge string.
     * @property ephemeralPublicKey the ephemeral public key.
     */
    data class SwiftOfflineLoginToken(
        val organizationId: String,
        val challenge: String,
        val ephemeralPublicKey: String
    ) : SwiftLoginToken()
}
