/*
 * Room data access for the profile_key_pairs table, with every query keyed by profile_id. It
 * inserts a key pair row, reads the full pair, the private key alone, or the public_key_uploaded
 * flag, and writes that flag.
 */
package io.alnelio.android.core.storage.db.profilekeypair

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.alnelio.android.core.storage.db.profilekeypair.dto.ProfileKeyPair
import io.alnelio.android.core.storage.db.profilekeypair.dto.ProfileKeyPairStatus
import io.alnelio.android.core.storage.db.profilekeypair.dto.ProfilePublicKeyUploadStatus

@Dao
interface ProfileKeyPairDao2 {
    @Query(
        "SELECT private_key, public_key, profile_id FROM profile_key_pairs " +
                "WHERE profile_id = :profileId"
    )
    /**
     * Returns null when the profile has no row. Room maps the three selected columns onto
     * ProfileKeyPair by their column names.
     */
    suspend fun getProfileKeyPair(profileId: Long): ProfileKeyPair?

    @Query(
        "SELECT private_key FROM profile_key_pairs " +
                "WHERE profile_id = :profileId"
    )
    suspend fun getProfilePrivateKey(profileId: Long): ByteArray?

    @Query(
        "SELECT public_key_uploaded FROM profile_key_pairs " +
                "WHERE profile_id = :profileId"
    )
    suspend fun getProfileKeyPairStatus(
        profileId: Long
    ): ProfileKeyPairStatus?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(profileKeyPairEntity: ProfileKeyPairEntity2)

    /**
     * When no row matches profileId, this updates nothing and raises no error.
     */
    @Query(
        "UPDATE profile_key_pairs SET public_key_uploaded = :status " +
                "WHERE profile_id = :profileId"
    )
    suspend fun setProfilePublicKeyUploadStatus(
        profileId: Long, status: Boolean
    )

    /**
     * Reads the same column as getProfileKeyPairStatus. The alias uploaded matches the unannotated
     * field of ProfilePublicKeyUploadStatus.
     */
    @Query(
        "SELECT public_key_uploaded as uploaded FROM profile_key_pairs " +
                "WHERE profile_id = :profileId"
    )
    suspend fun getUploadStatusOfProfilePublicKey(
        profileId: Long
    ): ProfilePublicKeyUploadStatus?

}
