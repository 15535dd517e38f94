/*
 * Room DAO for profile rows, with counts, insert, update and delete. Most reads return
 * ProfileDbModel with four columns, while the seed and PIN come only from their own queries or
 * from ProfileSeedDbModel.
 */
package io.alnelio.android.core.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.alnelio.android.core.storage.db.entity.ProfileEntity
import io.alnelio.android.core.storage.db.model.ProfileDbModel
import io.alnelio.android.core.storage.db.model.ProfileSeedDbModel

@Dao
interface ProfileDao {

    /**
     * Counts the profiles that share both the organization and the user id; zero means this pair
     * is not stored yet.
     */
    @Query(
        "SELECT COUNT(*) " +
                "FROM ProfileEntity p " +
                "WHERE p.organizationId = :organizationId " +
                "AND p.userId = :userId"
    )
    suspend fun getCount(organizationId: String, userId: String): Int

    @Query("SELECT COUNT(*) FROM ProfileEntity WHERE name = :name")
    suspend fun getCount(name: String): Int

    /**
     * Returns the SQLite row id of the inserted profile.
     */
    @Insert
    suspend fun insert(profileEntity: ProfileEntity): Long

    /**
     * Selecting only these four columns keeps profileSeed and profilePin out of list reads.
     */
    @Query("SELECT id, name, organizationId, userId FROM ProfileEntity")
    suspend fun getAll(): List<ProfileDbModel>

    @Query("SELECT id, name, organizationId, userId FROM ProfileEntity WHERE organizationId = :organizationId")
    suspend fun getByOrganizationId(organizationId: String): List<ProfileDbModel>

    @Query(
        "SELECT id, name, organizationId, userId FROM ProfileEntity " +
                "WHERE id = :id"
    )
    /**
     * Declared non-null, unlike getProfileWithSeed. Callers must pass an id that exists.
     */
    suspend fun getById(id: Long): ProfileDbModel

    @Query(
        "SELECT id, name, organizationId, userId, profileSeed " +
                "FROM ProfileEntity WHERE id = :id"
    )
    /**
     * Returns null when no profile has this id.
     */
    suspend fun getProfileWithSeed(id: Long): ProfileSeedDbModel?

    @Query("UPDATE ProfileEntity SET profilePin = :pin WHERE id = :id")
    suspend fun setProfilePin(id: Long, pin: String)

    @Query("DELETE FROM ProfileEntity WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Returns null both for a missing row and for a row whose seed is NULL.
     */
    @Query("SELECT profileSeed FROM ProfileEntity WHERE id = :id")
    suspend fun getProfileSeed(id: Long): String?

    @Query("SELECT profilePin FROM ProfileEntity WHERE id = :id")
    suspend fun getProfilePin(id: Long): String?

    @Update
    suspend fun update(profile: ProfileEntity)

    /**
     * Counts by organization alone, unlike the two-argument getCount.
     */
    @Query("SELECT COUNT(*) FROM ProfileEntity WHERE organizationId = :organizationId")
    suspend fun getProfileCountForOrganization(organizationId: String): Int
}
