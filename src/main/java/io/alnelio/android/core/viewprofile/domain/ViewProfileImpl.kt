/*
 * Loads a profile's display details and its key pair status on workDispatcher and wraps both in
 * one result.
 */
package io.alnelio.android.core.viewprofile.domain

import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.ProfileKeyPairDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads what the profile screen shows: the profile's display details and the state of its key
 * pair. An unknown profile id gives Error.
 */
internal class ViewProfileImpl(
    private val profileDatabaseAdapter: ProfileDatabase,
    private val profileKeyPairDatabaseAdapter: ProfileKeyPairDatabase,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewProfile {

    override suspend fun invoke(viewProfileRequest: ViewProfile.ViewProfileRequest): ViewProfile.ViewProfileResult =
        withContext(workDispatcher) {
            try {
                // Both reads run in turn. If either throws, no partial Success is built, and the
                // catch returns Error instead.
                ViewProfile.ViewProfileResult.Success(
                    profileDatabaseAdapter.getProfileDisplayDetails(viewProfileRequest.profileId),
                    profileKeyPairDatabaseAdapter.getProfileKeyPairStatus(viewProfileRequest.profileId)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // The stack trace only goes to standard error; callers receive just the message.
                ViewProfile.ViewProfileResult.Error(e.localizedMessage ?: "Cannot load profile")
            }
        }
}
