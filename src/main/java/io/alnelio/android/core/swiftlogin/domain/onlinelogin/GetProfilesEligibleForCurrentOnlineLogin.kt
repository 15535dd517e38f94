/*
 * Declares the contract for finding the profiles in an organization that can take part in an
 * online login, with one request type and a sealed result of success, none found, or error.
 */
package io.alnelio.android.core.swiftlogin.domain.onlinelogin

interface GetProfilesEligibleForCurrentOnlineLogin {
    data class GetProfilesRequest(val organizationId: String, val requiredDatasetsIds: List<String>)
    sealed class GetProfilesResult {
        data class Success(val profiles: List<ProfileEligibleForOnlineLogin>) : GetProfilesResult() {
            data class ProfileEligibleForOnlineLogin(val id: Long, val name: String)
        }
        object NoProfileFound : GetProfilesResult()
        data class Error(val message: String) : GetProfilesResult()
    }

    suspend operator fun invoke(getProfilesRequest: GetProfilesRequest): GetProfilesResult
}
