package io.alnelio.android.core.profileauthorization

import io.alnelio.android.core.storage.db.AlneLioDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface ProfileAuthorizationService {

    /**
     * This method validates the profile PIN by matching it with the PIN
     * present in the database.
     *
     * @param profileId [Long] - local database identifier for the profile
     * @param pin [String] - the PIN to check
     *
     * @return true if the PIN matches the saved one
     */
    suspend fun authorizeProfile(
        profileId: Long,
        pin: String?
    ): Boolean

    suspend fun isCurrentProfileAuthorized(): Boolean

    class Default(
        private val database: AlneLioDatabase,
        private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
    ) : ProfileAuthorizationService {

        override suspend fun authorizeProfile(profileId: Long, pin: String?): Boolean {

            return withContext(workDispatcher) {
                if (profileId == -1L || pin.isNullOrBlank()) {
                    return@withContext false
                }

                try {
                    val profileDao = database.profileDao()
                    val savedPin = profileDao.getProfilePin(profileId)

                    pin == savedPin
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }

        override suspend fun isCurrentProfileAuthorized(): Boolean {
            TODO("Not yet implemented")
        }
    }
}
