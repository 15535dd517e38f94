/*
 * Declares a suspending, invokable use case that generates a key pair for a profile from its id
 * and PIN. It returns the Generated status, `PinIsIncorrect`, or an Error message.
 */
package io.alnelio.android.core.viewprofile.domain

import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus

interface GenerateProfileKeyPair {
    suspend operator fun invoke(profileKeyPairGenerationRequest: ProfileKeyPairGenerationRequest): ProfileKeyPairGenerationResult

    data class ProfileKeyPairGenerationRequest(
        val profileId: Long,
        val profilePin: String
    )

    sealed class ProfileKeyPairGenerationResult {
        data class Success(val profileKeyPairStatus: ProfileKeyPairStatus.Generated) :
            ProfileKeyPairGenerationResult()

        object PinIsIncorrect : ProfileKeyPairGenerationResult()

        data class Error(val message: String) : ProfileKeyPairGenerationResult()
    }
}
