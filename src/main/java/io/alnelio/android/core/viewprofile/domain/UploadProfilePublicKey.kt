/*
 * Declares the contract for uploading a profile's public key, given its id and PIN.
 */
package io.alnelio.android.core.viewprofile.domain

import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus

internal interface UploadProfilePublicKey {

    suspend operator fun invoke(
        uploadProfilePublicKeyRequest: UploadProfilePublicKeyRequest
    ): UploadProfilePublicKeyResult

    data class UploadProfilePublicKeyRequest(
        val profileId: Long,
        val profilePin: String
    )

    /**
     * Success carries the Generated key pair status, PinIsIncorrect is a single shared object with
     * no data, and Error carries a message text.
     */
    sealed class UploadProfilePublicKeyResult {
        data class Success(val profileKeyPairStatus: ProfileKeyPairStatus.Generated) :
            UploadProfilePublicKeyResult()
        object PinIsIncorrect: UploadProfilePublicKeyResult()
        data class Error(val message: String) : UploadProfilePublicKeyResult()
    }
}
