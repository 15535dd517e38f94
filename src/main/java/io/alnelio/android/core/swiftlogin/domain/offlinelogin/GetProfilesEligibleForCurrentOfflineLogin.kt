/*
 * Contract for listing an organization's profiles that may log in offline; invoke is suspend, so
 * it runs in a coroutine, and callers handle three outcomes: profiles found, none found, or an
 * error message.
 */
package io.alnelio.android.core.swiftlogin.domain.offlinelogin

interface GetProfilesEligibleForCurrentOfflineLogin {
    suspend operator fun invoke(getProfilesRequest: GetProfilesRequest): GetProfilesResult

    data class GetProfilesRequest(
        val organizationId: String,
    )

    sealed class GetProfilesResult {
        data class Success(
            val profiles: List<ProfileEligibleForOfflineLogin>,
        ) : GetProfilesResult() {
            data class ProfileEligibleForOfflineLogin(
                val id: Long,
                val name: String,
            )
        }
        object NoProfileFound : GetProfilesResult()
        data class Error(val message: String) : GetProfilesResult()
    }
}
