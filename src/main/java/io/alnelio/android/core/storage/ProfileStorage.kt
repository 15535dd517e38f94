/*
 * Wraps the database's profile DAO behind a suspend API that runs every call on a work dispatcher
 * and turns thrown exceptions into plain return values. Writes map a Profile to an entity, and
 * reads map DAO models back to Profile or ProfileSeed. Read-back Profiles never carry pin or seed;
 * the seed is reached only through getProfileSeed and getProfileWithSeed. Failures use three
 * styles: save returns -1, the list and single lookups return null, and the remaining calls return
 * Result.Failure holding the exception. The only call-order rule is that pin and seed must be set
 * before save.
 */
package io.alnelio.android.core.storage

import io.alnelio.android.core.common.util.Result
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.storage.db.entity.ProfileEntity
import io.alnelio.android.core.storage.db.model.ProfileDbModel
import io.alnelio.android.core.storage.db.model.ProfileSeedDbModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface ProfileStorage {
    suspend fun save(profile: Profile): Long
    suspend fun getByOrganizationId(organizationId: String): List<Profile>?
    suspend fun getProfileSeed(profileId: Long): String?
    suspend fun getAll(): List<Profile>?
    suspend fun getById(profileId: Long): Profile?
    suspend fun getProfileWithSeed(profileId: Long): Result<ProfileSeed>
    suspend fun delete(profileId: Long): Result<Unit>
    suspend fun getProfileCountForOrganization(organizationId: String): Result<Int>

    /**
     * pin and seed default to null and are filled only by callers building a profile to save;
     * every Profile read back from storage has both left null.
     */
    data class Profile(
        val id: Long = 0L,
        val name: String,
        val organizationId: String,
        val organizationName: String,
        val userId: String,
        val userFullName: String,
        val pin: String? = null,
        val seed: String? = null
    )

    /**
     * Carries the secret seed together with the ids it belongs to; returned only by
     * getProfileWithSeed.
     */
    data class ProfileSeed(
        val profileId: Long = 0L,
        val organizationId: String,
        val userId: String,
        val seed: String
    )

    /**
     * workDispatcher defaults to Dispatchers.Default; every method switches to it with
     * withContext, so callers may invoke these from any dispatcher.
     */
    class Default(
        private val database: AlneLioDatabase,
        private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ) : ProfileStorage {

        /**
         * Inserts the provided profile and returns the new DB row id.
         *
         * Both [ProfileStorage.Profile.seed] and [ProfileStorage.Profile.pin] must be non-null before calling.
         * This method does not throw on DB errors, returns -1 instead
         */
        override suspend fun save(profile: Profile): Long =
            withContext(workDispatcher) {
                // toRoomEntity runs inside runCatching, so a missing pin or seed makes its
                // IllegalStateException end up as the -1 return rather than escaping to the
                // caller.
                runCatching {
                    database.profileDao().insert(profile.toRoomEntity())
                }.getOrElse { exception ->
                    exception.printStackTrace()
                    -1
                }
            }

        override suspend fun getByOrganizationId(organizationId: String): List<Profile>? =
            withContext(workDispatcher) {
                runCatching {
                    database
                        .profileDao()
                        .getByOrganizationId(organizationId)
                        .map {
                            it.toStorageModel()
                        }
                }.getOrElse { exception ->
                    exception.printStackTrace()
                    // Null marks a failed read, kept apart from an empty list, which means the
                    // query ran and found no profiles for that organization.
                    null
                }
            }

        override suspend fun getProfileSeed(profileId: Long): String? = withContext(workDispatcher) {
            runCatching {
                database.profileDao().getProfileSeed(profileId)
            }.getOrElse { exception ->
                exception.printStackTrace()
                // Callers get null both when the read throws and when the DAO itself yields null,
                // so the two cases cannot be told apart here.
                null
            }
        }

        override suspend fun getAll(): List<Profile>? = withContext(workDispatcher) {
            runCatching {
                database
                    .profileDao()
                    .getAll()
                    .map { it.toStorageModel() }
            }.getOrElse { exception ->
                exception.printStackTrace()
                null
            }
        }

        override suspend fun getById(profileId: Long): Profile? = withContext(workDispatcher) {
            runCatching {
                // Any exception from the lookup or from mapping the returned model is caught, and
                // the caller gets null.
                database.profileDao().getById(profileId).toStorageModel()
            }.getOrElse { exception ->
                exception.printStackTrace()
                null
            }
        }

        override suspend fun getProfileWithSeed(profileId: Long): Result<ProfileSeed> = withContext(workDispatcher) {
            runCatching {
                // Errors here produce Result.Failure with a fixed message and the original
                // exception as cause, instead of null.
                database.profileDao().getProfileWithSeed(profileId).toStorageModel()
            }.fold(
                onSuccess = { profileSeed -> Result.Success(value = profileSeed) },
                onFailure = { exception ->
                    exception.printStackTrace()
                    Result.Failure(message = "Failed to read profile data", cause = exception)
                }
            )
        }

        override suspend fun delete(profileId: Long): Result<Unit> =
            withContext(workDispatcher) {
                runCatching {
                    // The DAO's return value is ignored, so Success is reported even when no row
                    // had this id.
                    database.profileDao().deleteById(profileId)
                }.fold(
                    onSuccess = { Result.Success(Unit) },
                    onFailure = { exception ->
                        exception.printStackTrace()
                        Result.Failure("Failed to delete profile", exception)
                    },
                )
            }

        override suspend fun getProfileCountForOrganization(organizationId: String): Result<Int> =
            withContext(workDispatcher) {
                runCatching {
                    // The DAO count is converted with toInt before wrapping, e.g. a count of 3
                    // becomes Result.Success(3).
                    database.profileDao().getProfileCountForOrganization(organizationId)
                }.fold(
                    onSuccess = { count -> Result.Success(count.toInt()) },
                    onFailure = { exception ->
                        exception.printStackTrace()
                        Result.Failure("Failed to read profiles", exception)
                    },
                )
            }

        internal companion object {
            /**
             * Profile.id is not copied, so the entity's id comes from ProfileEntity's own default;
             * seed and pin are required and throw IllegalStateException when null.
             */
            internal fun Profile.toRoomEntity(): ProfileEntity = ProfileEntity(
                name = name,
                organizationId = organizationId,
                organizationName = organizationName,
                userId = userId,
                userFullName = userFullName,
                seed = seed
                    ?: throw IllegalStateException("Profile seed cannot be null while saving."),
                pin = pin
                    ?: throw IllegalStateException("Profile pin cannot be null while saving."),
            )

            /**
             * Pin and seed are not mapped, so they take Profile's null defaults.
             */
            internal fun ProfileDbModel.toStorageModel(): Profile = Profile(
                id = id,
                name = name,
                organizationId = organizationId,
                organizationName = organizationName,
                userId = userId,
                userFullName = userFullName,
            )

            /**
             * Renames the model's id to profileId; private, and used only by getProfileWithSeed.
             */
            private fun ProfileSeedDbModel.toStorageModel(): ProfileSeed = ProfileSeed(
                profileId = id,
                organizationId = organizationId,
                userId = userId,
                seed = seed,
            )
        }
    }
}
