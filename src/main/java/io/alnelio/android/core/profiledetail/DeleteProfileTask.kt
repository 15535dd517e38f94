/*
 * Deletes a profile on the work dispatcher and, when that leaves its organization with no
 * profiles, also deletes the organization's public key. A failed profile delete returns Failure
 * with its cause and skips the key step. The key cleanup runs only after a successful delete, and
 * its outcome does not change the Success result.
 */
package io.alnelio.android.core.profiledetail

import io.alnelio.android.core.storage.OrganizationPublicKeyStorage
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.util.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteProfileTask(
    private val profileStorage: ProfileStorage,
    private val organizationPublicKeyStorage: OrganizationPublicKeyStorage,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    suspend fun execute(profileId: Long, organizationId: String): Result<Unit> {
        return withContext(workDispatcher) {
            // Delete profile
            when (val deleteResult = profileStorage.delete(profileId)) {
                is Result.Failure -> return@withContext Result.Failure(
                    "Failed to delete profile",
                    deleteResult.cause,
                )
                is Result.Success -> Unit
            }

            // If the last organization profile was deleted, delete organization public key
            val profileCountForOrganizationResult = profileStorage
                .getProfileCountForOrganization(organizationId)
            // Example: deleting an organization's only profile gives a count of 0, so the key is
            // removed. A count of 1, or a Failure from the count lookup, leaves the key in place.
            if (profileCountForOrganizationResult is Result.Success && profileCountForOrganizationResult.value == 0) {
                organizationPublicKeyStorage.delete(organizationId)
            }

            Result.Success(Unit)
        }
    }
}
