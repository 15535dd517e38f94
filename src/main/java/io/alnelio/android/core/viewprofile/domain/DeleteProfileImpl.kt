/*
 * Deletes a profile on the work dispatcher. If that leaves its organization with no profiles, it
 * also deletes the organization's public key. Any exception is printed and returned as Error
 * instead of being thrown.
 */
package io.alnelio.android.core.viewprofile.domain

import io.alnelio.android.core.common.domain.OrganizationPublicKeyDatabase
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.viewprofile.domain.DeleteProfile.DeleteProfileRequest
import io.alnelio.android.core.viewprofile.domain.DeleteProfile.DeleteProfileResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteProfileImpl(
    private val profileDatabase: ProfileDatabase,
    private val organizationPublicKeyDatabase: OrganizationPublicKeyDatabase,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DeleteProfile {

    override suspend fun invoke(deleteProfileRequest: DeleteProfileRequest): DeleteProfileResult {
        return withContext(workDispatcher) {
            try {
                val profileId = deleteProfileRequest.profileId
                // The organization id is read before the delete because the count and key removal
                // below need it after the profile is gone.
                val organizationId = profileDatabase.getOrganizationIdOfProfile(profileId)
                profileDatabase.deleteProfileHavingId(deleteProfileRequest.profileId)
                val numberOfProfilesHaving =
                    profileDatabase.getNumberOfProfilesHavingOrganizationId(organizationId)
                // Using `<= 0` also treats a negative count as none. For example, deleting the
                // only profile of organization 7 gives a count of 0 and removes organization 7's
                // key.
                if (numberOfProfilesHaving <= 0) {
                    organizationPublicKeyDatabase.deletePublicKey(organizationId)
                }
                DeleteProfileResult.Success
            } catch (exception: Exception) {
                exception.printStackTrace()
                DeleteProfileResult.Error(
                    exception.localizedMessage ?: "Failed to delete profile"
                )
            }
        }
    }
}
