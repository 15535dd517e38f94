/*
 * Declares a suspending, invokable profile-deletion use case that takes a profile id and returns
 * Success or a message-carrying Error.
 */
package io.alnelio.android.core.viewprofile.domain

interface DeleteProfile {
    suspend operator fun invoke(deleteProfileRequest: DeleteProfileRequest): DeleteProfileResult

    data class DeleteProfileRequest(
        val profileId: Long
    )

    sealed class DeleteProfileResult {
        object Success : DeleteProfileResult()
        data class Error(val message: String) : DeleteProfileResult()
    }
}
