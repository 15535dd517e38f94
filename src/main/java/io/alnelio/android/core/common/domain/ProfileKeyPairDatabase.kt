/*
 * Stores key pairs by profile id and tracks whether each profile's public key has been uploaded.
 */
package io.alnelio.android.core.common.domain

import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus

interface ProfileKeyPairDatabase {
    /**
     * Inside this interface, ProfileKeyPair resolves to the nested class that carries a profileId,
     * not to the domain class of the same name.
     */
    suspend fun save(profileKeyPair: ProfileKeyPair)

    suspend fun getProfilePrivateKey(profileId: Long): ByteArray

    suspend fun getProfileKeyPairStatus(profileId: Long): ProfileKeyPairStatus

    suspend fun getProfileKeyPair(profileId: Long): ProfileKeyPair

    /**
     * The status is nullable, so callers must handle a null result.
     */
    suspend fun getUploadStatusOfProfilePublicKey(profileId: Long): ProfilePublicKeyUploadStatus?

    suspend fun setProfilePublicKeyStatusAsUploaded(profileId: Long)

    data class ProfileKeyPair(
        val profileId: Long,
        val privateKey: ByteArray,
        val publicKey: ByteArray
    )

    data class ProfilePublicKeyUploadStatus(
        val uploaded: Boolean
    )
}
