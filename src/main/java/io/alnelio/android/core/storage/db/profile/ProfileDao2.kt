/*
 * Room queries over the profile table, where each method reads only the columns its result type
 * needs. Login, display and key-upload paths select narrow column sets from a row rather than the
 * whole entity, and seed and salt are read only by the methods named for them. Single-row lookups
 * are by profile id and return null when no row matches. Per-organization lookups return lists or
 * counts. Rows are added one at a time through insert and removed by id.
 */
package io.alnelio.android.core.storage.db.profile

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import io.alnelio.android.core.storage.db.profile.dto.OnlineLoginProfile
import io.alnelio.android.core.storage.db.profile.dto.ProfileDataForUploadingPublicKey
import io.alnelio.android.core.storage.db.profile.dto.ProfileDescription
import io.alnelio.android.core.storage.db.profile.dto.ProfileDisplayDetails
import io.alnelio.android.core.storage.db.profile.dto.ProfileIdAndName
import io.alnelio.android.core.storage.db.profile.dto.ProfileSeedAndSalt
import io.alnelio.android.core.storage.db.profile.dto.ProfileUserIdSeedAndSalt

@Dao
interface ProfileDao2 {
    /**
     * Returns every profile's id, name and user_full_name; an empty table gives an empty list.
     */
    @Query("SELECT id, name, user_full_name FROM profile")
    suspend fun getAll(): List<ProfileDescription>

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Query("DELETE FROM profile WHERE id = :profileId")
    suspend fun deleteProfileHavingId(profileId: Long)

    /**
     * Reads no seed or salt; lists only profiles of the given organization.
     */
    @Query("select id, name, user_full_name, organization_name, organization_id, user_id from profile where organization_id = :organizationId")
    suspend fun getProfilesForOnlineLogin(organizationId: String): List<OnlineLoginProfile>

    /**
     * Null when no profile has this id.
     */
    @Query("select organization_id from profile where id = :profileId")
    suspend fun getOrganizationIdOfProfile(profileId: Long): String?

    @Query("select id, name from profile where organization_id = :organizationId")
    suspend fun getIdNameOfProfilesHavingOrganizationId(organizationId: String): List<ProfileIdAndName>

    /**
     * Uses Room's default ABORT conflict strategy, so a conflicting row throws, and returns the
     * new row id.
     */
    @Insert
    suspend fun insert(profileEntity: ProfileEntity2): Long

    /**
     * Null when the id is absent; seed and salt are not read.
     */
    @Query("select id, name, user_full_name, organization_name from profile where id = :profileId")
    suspend fun getProfileDisplayDetails(profileId: Long): ProfileDisplayDetails?

    @Query("select seed, salt from profile where id = :profileId")
    suspend fun getProfileSeedAndSalt(profileId: Long): ProfileSeedAndSalt?

    @Query("select user_id, seed, salt from profile where id = :profileId")
    suspend fun getProfileUserIdSeedAndSalt(profileId: Long): ProfileUserIdSeedAndSalt?

    @Query("select name, user_full_name, user_id, organization_id, seed, salt from profile where id = :profileId")
    suspend fun getProfileDataForUploadingPublicKey(profileId: Long): ProfileDataForUploadingPublicKey?

    @Query("select count(*) from profile where name = :name")
    suspend fun getCount(name: String): Int

    /**
     * Zero when no profile belongs to the organization.
     */
    @Query("select count(*) from profile where organization_id = :organizationId")
    suspend fun getNumberOfProfilesHavingOrganizationId(organizationId: String): Int

    /**
     * Returns only the raw seed bytes, or null when no profile has the id.
     */
    @Query("select seed from profile where id = :profileId")
    suspend fun getProfileSeed(profileId: Long): ByteArray?

    @Query("select salt from profile where id = :profileId")
    suspend fun getProfileSalt(profileId: Long): ByteArray?

    @Query("select count(*) from profile where organization_id = :organizationId and user_id = :userId")
    suspend fun getCount(organizationId: String, userId: String): Int
}
