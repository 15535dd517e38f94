/*
 * Stores and removes organization public keys through the app database's DAO, running each call on
 * a configurable dispatcher. Default turns the interface's data class into a database entity
 * before inserting it. Each operation catches any Exception and prints its stack trace rather than
 * rethrowing: save reports failure as -1, delete as a Failure result.
 */
package io.alnelio.android.core.storage

import io.alnelio.android.core.common.util.Result
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.storage.db.entity.OrganizationPublicKeyEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface OrganizationPublicKeyStorage {

    data class OrganizationPublicKey(
        val organizationId: String,
        val publicKey: String
    )

    suspend fun save(organizationPublicKey: OrganizationPublicKey): Long

    suspend fun delete(organizationId: String): Result<Unit>

    /**
     * workDispatcher falls back to Dispatchers.Default, and callers can pass another dispatcher to
     * choose where the DAO calls run.
     */
    class Default(
        private val database: AlneLioDatabase,
        private val workDispatcher: CoroutineDispatcher = Dispatchers.Default
    ) : OrganizationPublicKeyStorage {
        companion object {
            /**
             * Copies both fields across by name, so each saved row pairs one organization id with
             * its key.
             */
            internal fun OrganizationPublicKey.toRoomEntity() =
                OrganizationPublicKeyEntity(
                    publicKey = publicKey,
                    organizationId = organizationId,
                )
        }

        // Returns the inserted row id, or -1 if the insert failed.
        override suspend fun save(organizationPublicKey: OrganizationPublicKey): Long =
            withContext(workDispatcher) {
                try {
                    val entity = organizationPublicKey.toRoomEntity()
                    database.organisationPublicKeyDao().insert(entity)
                } catch (e: Exception) {
                    e.printStackTrace()
                    -1
                }
            }

        override suspend fun delete(organizationId: String): Result<Unit> =
            withContext(workDispatcher) {
                try {
                    database.organisationPublicKeyDao().deleteByOrganizationId(
                        organizationId
                    )
                    // Success comes back whether or not any row matched the id, because the DAO's
                    // return value is not checked.
                    Result.Success(Unit)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Result.Failure("Failed to delete org public key", e)
                }
            }
    }
}
