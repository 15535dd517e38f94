/*
 * Declares the suspend storage operations for user profiles, with each stored profile addressed by
 * a Long id. A full Profile goes in through save. The other calls read back narrower projections
 * of it, such as seed and salt, user and organization ids, or id and name pairs. Profiles can also
 * be counted, listed or deleted by name, organization or user.
 */
package io.alnelio.android.core.common.domain

import io.alnelio.android.core.common.domain.dto.ProfileDescription
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.dto.OnlineLoginProfile
import io.alnelio.android.core.viewprofile.domain.dto.ProfileDisplayDetails

interface ProfileDatabase {
    /**
     * Counts stored profiles with the given name; the overload below counts by organization id and
     * user id together.
     */
    suspend fun getCount(name: String): Int

    suspend fun getCount(organizationId: String, userId: String): Int

    /**
     * Returns a Long, and every per-profile lookup in this interface takes a Long profile id.
     */
    suspend fun save(profile: Profile): Long

    suspend fun getProfileSeed(profileId: Long): ByteArray

    suspend fun getProfileSalt(profileId: Long): ByteArray

    suspend fun getProfileSeedAndSalt(profileId: Long): ProfileSeedAndSalt

    suspend fun getProfileDataForUploadingPublicKey(profileId: Long): ProfileDataForUploadingPublicKey

    suspend fun getProfilesForOnlineLogin(organizationId: String): List<OnlineLoginProfile>

    suspend fun getAll(): List<ProfileDescription>

    suspend fun getProfileDisplayDetails(profileId: Long): ProfileDisplayDetails

    suspend fun getNumberOfProfilesHavingOrganizationId(organizationId: String): Int

    suspend fun getIdNameOfProfilesHavingOrganizationId(organizationId: String): List<ProfileIdAndName>

    suspend fun deleteProfileHavingId(profileId: Long)

    suspend fun getOrganizationIdOfProfile(profileId: Long): String

    suspend fun getProfileUserIdSeedAndSalt(profileId: Long): ProfileUserIdSeedAndSalt

    /**
     * Full record passed to save; the id defaults to 0 when it is omitted.
     */
    data class Profile(
        val id: Long = 0,
        val name: String,
        val organizationId: String,
        val userId: String,
        val organizationName: String,
        val userFullName: String,
        val seed: ByteArray,
        val salt: ByteArray
    )

    data class ProfileSeedAndSalt(
        val seed: ByteArray,
        val salt: ByteArray
    )

    data class ProfileDataForUploadingPublicKey(
        val userId: String,
        val organizationId: String,
        val seed: ByteArray,
        val salt: ByteArray
    )

    data class ProfileUserIdSeedAndSalt(
        val userId: String,
        val seed: ByteArray,
        val salt: ByteArray
    )

    data class ProfileIdAndName(
        val id: Long,
        val name: String
    )
}
