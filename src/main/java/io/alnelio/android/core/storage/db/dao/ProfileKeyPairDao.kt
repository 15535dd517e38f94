/*
 * Room DAO for each profile's key pair. It stores the pair with replacement, reads the pair, its
 * private key or its upload status, and marks the public key as uploaded.
 */
package io.alnelio.android.core.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.alnelio.android.core.storage.db.entity.ProfileKeyPairEntity
import io.alnelio.android.core.storage.db.model.ProfileKeyPairStatus
import io.alnelio.android.core.storage.db.model.ProfileKeyPairStatusDbModel

@Dao
interface ProfileKeyPairDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(profileKeyPair: ProfileKeyPairEntity)

    /**
     * The outer query needs a row for the profile, so no row gives null rather than areKeysSaved
     * false; when a row exists, areKeysSaved is 1 and isUploaded comes from that row.
     */
    @Query(
        "SELECT isUploaded, (SELECT COUNT(*) > 0" +
                " FROM ProfileKeyPairEntity WHERE profileId = :profileId) as areKeysSaved" +
                " FROM ProfileKeyPairEntity WHERE profileId = :profileId"
    )
    suspend fun getProfileKeyPairStatus2(profileId: Long): ProfileKeyPairStatus?

    @Query(
        "SELECT isUploaded, (SELECT COUNT(*) > 0 FROM ProfileKeyPairEntity " +
                "WHERE profileId = :profileId) as areKeysSaved " +
                "FROM ProfileKeyPairEntity " +
                "WHERE profileId = :profileId"
    )
    /**
     * Same query as getProfileKeyPairStatus2, mapped onto ProfileKeyPairStatusDbModel instead.
     */
    suspend fun getProfileKeyPairStatus(profileId: Long): ProfileKeyPairStatusDbModel?

    @Query("SELECT * FROM ProfileKeyPairEntity WHERE profileId = :profileId")
    suspend fun getProfileKeyPair(profileId: Long): ProfileKeyPairEntity?

    @Query("SELECT privateKey FROM ProfileKeyPairEntity WHERE profileId = :profileId")
    suspend fun getProfilePrivateKey(profileId: Long): String?

    @Query("UPDATE ProfileKeyPairEntity SET isUploaded = 1 WHERE profileId = :profileId")
    suspend fun setProfilePublicKeyAsUploaded(profileId: Long)

    /**
     * EXISTS yields 0 or 1, so this returns false for a profile without keys rather than null.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM ProfileKeyPairEntity WHERE profileId = :profileId)")
    suspend fun profileKeysExist(profileId: Long): Boolean
}
