/*
 * Defines offline login for a profile: a request holding the profile id, its PIN and an offline
 * login token is turned into a result instead of a thrown exception.
 */
package io.alnelio.android.core.swiftlogin.domain.offlinelogin

import io.alnelio.android.core.swiftlogin.domain.SwiftLoginToken

internal interface SwiftOfflineLogin {

    suspend operator fun invoke(
        swiftOfflineLoginRequest: SwiftOfflineLoginRequest
    ): SwiftOfflineLoginResult

    data class SwiftOfflineLoginRequest(
        val profileId: Long,
        val profilePin: String,
        val loginToken: SwiftLoginToken.SwiftOfflineLoginToken
    )

    /**
     * Success carries the recovered login code; PinIsIncorrect and FailedToDecryptChallenge tell
     * apart failures of the two decryption stages, and Error covers any other failure.
     */
    sealed class SwiftOfflineLoginResult {
        data class Success(
            val loginCode: String
        ) : SwiftOfflineLoginResult()

        object PinIsIncorrect : SwiftOfflineLoginResult()
        object FailedToDecryptChallenge : SwiftOfflineLoginResult()
        data class Error(val message: String) : SwiftOfflineLoginResult()
    }
}
