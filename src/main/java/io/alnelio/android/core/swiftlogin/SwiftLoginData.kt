/*
 * Models the two swift-login payloads, offline and online. Both carry an organization id, and the
 * base class exposes it so callers can read it without checking the subtype.
 */
package io.alnelio.android.core.swiftlogin

sealed class SwiftLoginData(open val organizationId: String) {
    data class OfflineLoginData(
        override val organizationId: String,
        val challenge: String,
        val ephemeralPublicKey: String
    ) : SwiftLoginData(organizationId)

    data class OnlineLoginData(
        override val organizationId: String,
        val requestId: String,
        val requiredDatasetsIds: List<String>
    ) : SwiftLoginData(organizationId)
}
