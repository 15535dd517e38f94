/*
 * Declares how an online login is submitted: a request carries the authentication, organization,
 * user and PID token identifiers plus the required datasets, and is answered by a bare success or
 * an error message.
 */
package io.alnelio.android.core.swiftlogin.domain.onlinelogin

import io.alnelio.android.core.common.domain.dto.DatasetPublicIdAndData

interface OnlineLoginRequestor {
    data class OnlineLoginRequest(
        val authenticationId: String,
        val organizationId: String,
        val userId: String,
        val pidToken: String,
        val requiredDatasets: List<DatasetPublicIdAndData>
    )

    sealed class OnlineLoginResult {
        object Success : OnlineLoginResult()
        data class Error(val message: String) : OnlineLoginResult()
    }

    suspend fun request(onlineLoginRequest: OnlineLoginRequest): OnlineLoginResult
}
