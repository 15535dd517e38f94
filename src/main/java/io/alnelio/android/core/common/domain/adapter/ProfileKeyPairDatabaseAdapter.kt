/*
 * Adapts the profile key pair DAO to the domain ProfileKeyPairDatabase interface, with the
 * companion object mapping storage entities and dtos to domain models. A profile moves from having
 * no stored row (NotGenerated), to a saved pair, to one whose public key is marked uploaded by
 * setProfilePublicKeyStatusAsUploaded. The key pair and private key reads assert non-null, so
 * callers need a Generated status before calling them.
 */
package io.alnelio.android.core.common.domain.adapter

import io.alnelio.android.core.common.domain.ProfileKeyPairDatabase
import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus
import io.alnelio.android.core.storage.db.profilekeypair.ProfileKeyPairDao2
import io.alnelio.android.core.storage.db.profilekeypair.ProfileKeyPairEntity2

class ProfileKeyPairDatabaseAdapter(private val profileKeyPairDao: ProfileKeyPairDao2) :
  ProfileKeyPairDatabase {

  /**
   * A null DAO result means no row exists for the profile; any row maps to Generated, carrying its
   * stored upload flag.
   */
  override suspend fun getProfileKeyPairStatus(profileId: Long): ProfileKeyPairStatus =
      when (val status = profileKeyPairDao.getProfileKeyPairStatus(profileId)) {
        null -> ProfileKeyPairStatus.NotGenerated
        else -> ProfileKeyPairStatus.Generated(status.publicKeyUploaded)
      }

  override suspend fun save(profileKeyPair: ProfileKeyPairDatabase.ProfileKeyPair) {
    profileKeyPairDao.insert(profileKeyPair.toRoomEntity())
  }

  override suspend fun getProfileKeyPair(profileId: Long): ProfileKeyPairDatabase.ProfileKeyPair {
    // The !! throws NullPointerException when no pair is stored for profileId, unlike the upload
    // status lookup below, which returns null instead.
    return profileKeyPairDao.getProfileKeyPair(profileId)!!.toDomainModel()
  }

  override suspend fun setProfilePublicKeyStatusAsUploaded(profileId: Long) {
    // Only ever writes true; nothing in this adapter clears the flag.
    profileKeyPairDao.setProfilePublicKeyUploadStatus(profileId, true)
  }

  override suspend fun getUploadStatusOfProfilePublicKey(
      profileId: Long
  ): ProfileKeyPairDatabase.ProfilePublicKeyUploadStatus? =
      profileKeyPairDao.getUploadStatusOfProfilePublicKey(profileId)?.toDomainModel()

  /**
   * Throws when the DAO has no private key for this profile.
   */
  override suspend fun getProfilePrivateKey(profileId: Long): ByteArray =
      profileKeyPairDao.getProfilePrivateKey(profileId)!!

  companion object {
    // New entities start with a generated id and the public key marked as not uploaded
    private fun ProfileKeyPairDatabase.ProfileKeyPair.toRoomEntity(): ProfileKeyPairEntity2 =
        ProfileKeyPairEntity2(privateKey = this.privateKey, publicKey = this.publicKey, profileId  = this.profileId)

    /**
     * Arguments are positional, so their order must match the domain constructor: profileId,
     * privateKey, publicKey.
     */
    private fun io.alnelio.android.core.storage.db.profilekeypair.dto.ProfileKeyPair.toDomainModel(): ProfileKeyPairDatabase.ProfileKeyPair =
        ProfileKeyPairDatabase.ProfileKeyPair(this.profileId, this.privateKey, this.publicKey)

    private fun io.alnelio.android.core.storage.db.profilekeypair.dto.ProfilePublicKeyUploadStatus.toDomainModel(): ProfileKeyPairDatabase.ProfilePublicKeyUploadStatus =
        ProfileKeyPairDatabase.ProfilePublicKeyUploadStatus(this.uploaded)
  }
}
