/*
 * Stores and reads one key pair per profile id through the DAO that AlneLioDatabase supplies,
 * running every call on workDispatcher. Default implements the interface. Each method wraps a
 * single DAO call in try/catch, prints any exception and reports failure as false, null or
 * Result.Failure, so callers never see the exception thrown. Companion helpers convert between the
 * storage models and the database entity and status model.
 */
package io.alnelio.android.core.storage

import io.alnelio.android.core.common.util.Result
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.storage.db.entity.ProfileKeyPairEntity
import io.alnelio.android.core.storage.db.model.ProfileKeyPairStatusDbModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface ProfileKeyPairStorage {

    /**
     * The id defaults to 0 and is only filled in on reads; toRoomEntity never copies it, so the id
     * passed to save has no effect.
     */
    data class ProfileKeyPair(
        val id: Long = 0,
        val privateKey: String,
        val publicKey: String,
        val profileId: Long,
        val publicKeyUploaded: Boolean = false,
    )

    /**
     * A read-only view for upload checks that carries no private key.
     */
    data class ProfileKeyPairStatus(
        val profileId: Long,
        val publicKey: String,
        val publicKeyUploaded: Boolean = false,
    )

    suspend fun save(profileKeyPair: ProfileKeyPair): Boolean
    suspend fun get(profileId: Long): ProfileKeyPair?
    suspend fun getKeyPairStatus(profileId: Long): Result<ProfileKeyPairStatus>
    suspend fun getProfilePrivateKey(profileId: Long): String?
    suspend fun setProfilePublicKeyAsUploaded(profileId: Long): Result<Unit>

    /**
     * Dispatchers.Default is used unless a caller injects another dispatcher, for example one that
     * lets tests control scheduling.
     */
    class Default(
        val database: AlneLioDatabase,
        private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ) : ProfileKeyPairStorage {

        override suspend fun save(profileKeyPair: ProfileKeyPair): Boolean {
            return withContext(workDispatcher) {
                try {
                    database
                        .profileKeyPairDao()
                        .insert(toRoomEntity(profileKeyPair))
                    // true means only that insert returned without throwing.
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }

        // The DAO result is mapped without a null check, so any exception from the lookup or the
        // mapping is turned into null.
        override suspend fun get(profileId: Long): ProfileKeyPair? {
            return withContext(workDispatcher) {
                try {
                    database
                        .profileKeyPairDao()
                        .getProfileKeyPair(profileId)
                        .toStorageModel()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }

        // The two failures can be told apart: a null status tuple gives a Failure with no cause
        // ("Keypair not generated"), while an exception gives a Failure with that exception as its
        // cause.
        override suspend fun getKeyPairStatus(profileId: Long): Result<ProfileKeyPairStatus> {
            return withContext(workDispatcher) {
                try {
                    database
                        .profileKeyPairDao()
                        .getProfileKeyPairStatus(profileId)
                        ?.let { statusTuple ->
                            Result.Success(statusTuple.toStorageModel())
                        } ?: Result.Failure(
                        message = "Keypair not generated",
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Result.Failure(
                        cause = e,
                        message = "Failed to get keypair status",
                    )
                }
            }
        }

        override suspend fun getProfilePrivateKey(profileId: Long): String? {
            return withContext(workDispatcher) {
                try {
                    database.profileKeyPairDao().getProfilePrivateKey(profileId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }

        // Success means the DAO call did not throw; the code does not check whether any row was
        // changed.
        override suspend fun setProfilePublicKeyAsUploaded(profileId: Long): Result<Unit> {
            return withContext(workDispatcher) {
                try {
                    database.profileKeyPairDao().setProfilePublicKeyAsUploaded(profileId)
                    Result.Success(Unit)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Result.Failure(
                        cause = e,
                        message = "Failed to change upload status",
                    )
                }
            }
        }

        companion object {

            /**
             * The entity is built without an id, so it takes the entity's own default for that
             * field.
             */
            internal fun toRoomEntity(pair: ProfileKeyPair): ProfileKeyPairEntity =
                ProfileKeyPairEntity(
                    privateKey = pair.privateKey,
                    publicKey = pair.publicKey,
                    profileId = pair.profileId,
                    publicKeyUploaded = pair.publicKeyUploaded,
                )

            private fun ProfileKeyPairEntity.toStorageModel(): ProfileKeyPair =
                ProfileKeyPair(
                    id = this.id,
                    privateKey = this.privateKey,
                    publicKey = this.publicKey,
                    profileId = this.profileId,
                    publicKeyUploaded = this.publicKeyUploaded,
                )

            /**
             * The status is rebuilt field by field from the status database model, and no private
             * key is read.
             */
            private fun ProfileKeyPairStatusDbModel.toStorageModel(): ProfileKeyPairStatus =
                ProfileKeyPairStatus(
                    profileId = this.profileId,
                    publicKey = this.publicKey,
                    publicKeyUploaded = this.publicKeyUploaded,
                )
        }
    }
}
