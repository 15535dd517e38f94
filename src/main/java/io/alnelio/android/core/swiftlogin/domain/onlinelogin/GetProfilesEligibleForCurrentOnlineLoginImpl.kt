/*
 * Loads the id and name of every profile in the requested organization, then asks the dataset
 * store, for each profile, how many of the required dataset IDs are verified. It keeps a profile
 * only when that count equals the size of the required list. All of this runs on the injected
 * dispatcher, which is Default unless overridden.
 */
package io.alnelio.android.core.swiftlogin.domain.onlinelogin

import io.alnelio.android.core.common.domain.DatasetDatabase
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.GetProfilesEligibleForCurrentOnlineLogin.GetProfilesRequest
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.GetProfilesEligibleForCurrentOnlineLogin.GetProfilesResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetProfilesEligibleForCurrentOnlineLoginImpl(private val profileDatabase: ProfileDatabase, private val datasetDatabase: DatasetDatabase,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) : GetProfilesEligibleForCurrentOnlineLogin {

    /**
     * Any exception thrown by either store is caught below and returned as an Error result instead
     * of propagating to the caller.
     */
    override suspend operator fun invoke(getProfilesRequest: GetProfilesRequest): GetProfilesResult = withContext(workDispatcher) {
        try {
            val allProfilesInAnOrg = profileDatabase.getIdNameOfProfilesHavingOrganizationId(getProfilesRequest.organizationId)
            if (allProfilesInAnOrg.isEmpty())
                return@withContext GetProfilesResult.NoProfileFound

            // Keep only the profiles whose required datasets are all verified.
            val filterProfiles = mutableListOf<GetProfilesResult.Success.ProfileEligibleForOnlineLogin>()
            val numberOfRequiredDatasetsCount = getProfilesRequest.requiredDatasetsIds.size
            for (profile in allProfilesInAnOrg) {
                val count = datasetDatabase.checkNumberOfDatasetsInGivenIdsThatAreVerified(profile.id, getProfilesRequest.requiredDatasetsIds)
                // For example, with two required IDs a count of 2 keeps the profile and a count of
                // 1 drops it.
                if (count == numberOfRequiredDatasetsCount)
                    filterProfiles.add(GetProfilesResult.Success.ProfileEligibleForOnlineLogin(profile.id, profile.name))
            }
            // An organization that has profiles but none that qualify gives NoProfileFound, the
            // same result as an empty organization.
            return@withContext if (filterProfiles.isEmpty()) GetProfilesResult.NoProfileFound else GetProfilesResult.Success(filterProfiles)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return@withContext GetProfilesResult.Error(ex.localizedMessage ?: "Failed to load profiles")
        }
    }
}
