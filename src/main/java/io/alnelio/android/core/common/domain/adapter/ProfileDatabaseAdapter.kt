package io.alnelio.android.core.common.domain.adapter

import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.dto.ProfileDescription
import io.alnelio.android.core.storage.db.profile.ProfileDao2
import io.alnelio.android.core.storage.db.profile.ProfileEntity2
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.dto.OnlineLoginProfile
import io.alnelio.android.core.viewprofile.domain.dto.ProfileDisplayDetails

class ProfileDatabaseAdapter(private val profileDao: ProfileDao2) : ProfileDatabase {
    override suspend fun save(profile: ProfileDatabase.Profile): Long {
        // The Long is whatever the DAO insert returns, passed back unchanged.
        return profileDao.insert(profile.toRoomEntity())
    }

    /**
     * This overload counts by the organization and user pair. The one-argument overload below
     * counts by profile name only, so the same user in two organizations is counted separately
     * here.
     */
    override suspend fun getCount(organizationId: String, userId: String): Int {
        return profileDao.getCount(organizationId, userId)
    }

    override suspend fun getCount(name: String): Int {
        return profileDao.getCount(name)
    }

    override suspend fun getNumberOfProfilesHavingOrganizationId(organizationId: String): Int {
        return profileDao.getNumberOfProfilesHavingOrganizationId(organizationId)
    }

    override suspend fun getProfilesForOnlineLogin(organizationId: String): List<OnlineLoginProfile> {
        // Each DAO row is mapped one for one, so an organization with no profiles yields an empty
        // list rather than an error.
        return profileDao.getProfilesForOnlineLogin(organizationId).map { it.toDomainModel() }
    }

    /**
     * The DAO answers null for an unknown id; here, as in the lookups below, that throws.
     */
    override suspend fun getProfileSeed(profileId: Long): ByteArray{
        return profileDao.getProfileSeed(profileId)!!
    }

    override suspend fun getProfileSalt(profileId: Long): ByteArray {
        return profileDao.getProfileSalt(profileId)!!
    }

    override suspend fun getAll(): List<ProfileDescription> {
        return profileDao.getAll().map { it.toDomainModel() }
    }

    override suspend fun getProfileDisplayDetails(profileId: Long): ProfileDisplayDetails {
        return profileDao.getProfileDisplayDetails(profileId)!!.toDomainModel()
    }

    override suspend fun getOrganizationIdOfProfile(profileId: Long): String {
        return profileDao.getOrganizationIdOfProfile(profileId)!!
    }

    override suspend fun deleteProfileHavingId(profileId: Long) {
        // Returns Unit, so from here a caller cannot tell whether any row matched the id.
        profileDao.deleteProfileHavingId(profileId)
    }

    override suspend fun getProfileSeedAndSalt(profileId: Long): ProfileDatabase.ProfileSeedAndSalt {
        return profileDao.getProfileSeedAndSalt(profileId)!!.toDomainModel()
    }

    override suspend fun getProfileDataForUploadingPublicKey(profileId: Long): ProfileDatabase.ProfileDataForUploadingPublicKey {
        return profileDao.getProfileDataForUploadingPublicKey(profileId)!!.toDomainModel()
    }

    override suspend fun getIdNameOfProfilesHavingOrganizationId(organizationId: String): List<ProfileDatabase.ProfileIdAndName> {
        return profileDao.getIdNameOfProfilesHavingOrganizationId(organizationId).map { it.toDomainModel() }
    }
    override suspend fun getProfileUserIdSeedAndSalt(profileId: Long): ProfileDatabase.ProfileUserIdSeedAndSalt {
        return profileDao.getProfileUserIdSeedAndSalt(profileId)!!.toDomainModel()
    }

    /**
     * These mappers are private extensions, so only this class can use them.
     */
    companion object {
        // The entity id is left at its default so the database assigns it
        private fun ProfileDatabase.Profile.toRoomEntity(): ProfileEntity2{
            return ProfileEntity2(
                name = this.name,
                organizationId = this.organizationId,
                organizationName = this.organizationName,
                userId = this.userId,
                userFullName = this.userFullName,
                seed = this.seed,
                salt = this.salt,
            )
        }

        /**
         * The receiver is written fully qualified because the storage DTO shares its simple name
         * with the imported domain OnlineLoginProfile it converts to.
         */
        private fun io.alnelio.android.core.storage.db.profile.dto.OnlineLoginProfile.toDomainModel(): OnlineLoginProfile{
            return OnlineLoginProfile(
                id = this.id,
                organizationId = this.organizationId,
                userId = this.userId,
                name = this.name
            )
        }

        /**
         * Qualified for the same reason as above: the imported ProfileDescription is the domain
         * type, and this receiver is the storage one.
         */
        private fun io.alnelio.android.core.storage.db.profile.dto.ProfileDescription.toDomainModel(): ProfileDescription{
            return ProfileDescription(
                profileId = this.profileId,
                profileName = this.profileName
            )
        }

        /**
         * Only four display fields are carried over, with the same names on both sides.
         */
        private fun io.alnelio.android.core.storage.db.profile.dto.ProfileDisplayDetails.toDomainModel(): ProfileDisplayDetails{
            return ProfileDisplayDetails(
                id = this.id,
                name = this.name,
                organizationName = this.organizationName,
                userFullName = this.userFullName
            )
        }

        /**
         * The seed and salt arrays are handed over as the same array objects, so changing bytes in
         * the domain result also changes the DAO's copy.
         */
        private fun io.alnelio.android.core.storage.db.profile.dto.ProfileSeedAndSalt.toDomainModel(): ProfileDatabase.ProfileSeedAndSalt{
            return ProfileDatabase.ProfileSeedAndSalt(
                seed = this.seed,
                salt = this.salt
            )
        }

        /**
         * All four fields map by name. Only the receiver's package and the ProfileDatabase nesting
         * of the result tell the two types apart.
         */
        private fun io.alnelio.android.core.storage.db.profile.dto.ProfileDataForUploadingPublicKey.toDomainModel():ProfileDatabase.ProfileDataForUploadingPublicKey{
            return ProfileDatabase.ProfileDataForUploadingPublicKey(
                userId = this.userId,
                organizationId = this.organizationId,
                seed = this.seed,
                salt = this.salt
            )
        }

        /**
         * Used for each element of the organization's id-and-name list.
         */
        private fun io.alnelio.android.core.storage.db.profile.dto.ProfileIdAndName.toDomainModel(): ProfileDatabase.ProfileIdAndName{
            return ProfileDatabase.ProfileIdAndName(
                id = this.id,
                name = this.name
            )
        }

        /**
         * Like ProfileSeedAndSalt, but with userId added.
         */
        private fun io.alnelio.android.core.storage.db.profile.dto.ProfileUserIdSeedAndSalt.toDomainModel(): ProfileDatabase.ProfileUserIdSeedAndSalt{
            return ProfileDatabase.ProfileUserIdSeedAndSalt(
                userId = this.userId,
                seed = this.seed,
                salt = this.salt
            )
        }
    }

}
