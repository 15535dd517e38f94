/*
 * Answers the offline-login query by reading the organization's profile id and name pairs, then
 * keeping only those whose key-pair record reports an uploaded public key. Database calls run on
 * workDispatcher, which is Dispatchers.Default unless injected, rather than on the caller's
 * dispatcher. Having no profiles at all and having no eligible profiles both give NoProfileFound,
 * and any exception is turned into Error instead of propagating.
 */
package io.alnelio.android.core.swiftlogin.domain.offlinelogin

import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.ProfileKeyPairDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetProfilesEligibleForCurrentOfflineLoginImpl(
    private val profileDatabase: ProfileDatabase,
    private val profileKeyPairDatabase: ProfileKeyPairDatabase,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : GetProfilesEligibleForCurrentOfflineLogin {

    override suspend fun invoke(getProfilesRequest: GetProfilesEligibleForCurrentOfflineLogin.GetProfilesRequest): GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult {
        return withContext(workDispatcher) {
            try {
                val profileIdNamePairs = profileDatabase.getIdNameOfProfilesHavingOrganizationId(getProfilesRequest.organizationId)
                if (profileIdNamePairs.isEmpty()) {
                    // Returns from the withContext block, so the key-pair lookups are skipped
                    // entirely.
                    return@withContext GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult.NoProfileFound
                }
                // Only profiles whose public key has been uploaded can log in offline.
                val profilesEligibleForOfflineLogin = profileIdNamePairs.mapNotNull { profile ->
                        val profileKeyPair = profileKeyPairDatabase.getUploadStatusOfProfilePublicKey(profile.id)
                        // A missing record (null) or any uploaded value other than true fails this
                        // check, so mapNotNull drops that profile; e.g. profiles 1, 2 and 3 with
                        // only 2 uploaded give Success([2]).
                        if (profileKeyPair?.uploaded == true) {
                            GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult.Success.ProfileEligibleForOfflineLogin(
                                id = profile.id,
                                name = profile.name
                            )
                        } else {
                            null
                        }
                    }
                if (profilesEligibleForOfflineLogin.isEmpty()) {
                    GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult.NoProfileFound
                } else {
                    GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult.Success(profilesEligibleForOfflineLogin)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // localizedMessage can be null, so a fixed text keeps Error's message non-null.
                GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult.Error(e.localizedMessage ?: "Failed to load profiles")
            }
        }
    }
}
