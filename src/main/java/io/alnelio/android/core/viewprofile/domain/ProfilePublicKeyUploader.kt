/*
 * Declares the contract for sending a profile's public key together with user, organization, token
 * and signed upload data. The outcome is returned as Success or as Error with a message.
 */
package io.alnelio.android.core.viewprofile.domain

internal interface ProfilePublicKeyUploader {
    suspend fun upload(
        profilePublicKeyUploadRequest: ProfilePublicKeyUploadRequest
    ): ProfilePublicKeyUploadResult

    /**
     * Because the ByteArray fields compare by reference, two requests with equal byte contents are
     * not equal under the generated equals.
     */
    data class ProfilePublicKeyUploadRequest(
        val userId: String,
        val organizationId: String,
        val pidToken: String,
        val profilePublicKey: ByteArray,
        val keyUploadData: String,
        val keyUploadSignature: ByteArray,
        val primaryDatasetData: ByteArray
    )

    sealed class ProfilePublicKeyUploadResult {
        object Success : ProfilePublicKeyUploadResult()
        data class Error(val message: String) : ProfilePublicKeyUploadResult()
    }
}
