/*
 * Declares online login for a profile with its PIN and a login token, reporting success, a
 * rejected PIN, or an error with a message.
 */
package io.alnelio.android.core.swiftlogin.domain.onlinelogin

import io.alnelio.android.core.swiftlogin.domain.SwiftLoginToken

interface SwiftOnlineLogin {
    suspend operator fun invoke(swiftOnlineLoginRequest: SwiftOnlineLoginRequest): SwiftOnlineLoginResult

    data class SwiftOnlineLoginRequest(
        val profileId: Long,
        val profilePin: String,
        val loginToken: SwiftLoginToken.SwiftOnlineLoginToken
    )

    sealed class SwiftOnlineLoginResult {
        object Success : SwiftOnlineLoginResult()
        /**
         * Kept apart from Error so callers can tell a wrong PIN from other failures.
         */
        object PinIsIncorrect : SwiftOnlineLoginResult()
        data class Error(val message: String) : SwiftOnlineLoginResult()
    }
}
