/*
 * Declares the verification step of adding a profile. A request carries the onscreen, SMS and
 * email codes together with the ongoing entry. The result is either Success holding an entry or
 * Error holding a message.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.addprofile.domain.dto.OngoingAddProfileEntry

interface VerifyProfile {
    data class ProfileVerificationRequest(
        val onscreenCode: String,
        val smsCode: String,
        val emailCode: String,
        val ongoingAddProfileEntry: OngoingAddProfileEntry
    )

    suspend operator fun invoke(profileVerificationRequest: ProfileVerificationRequest): ProfileVerificationResult

    sealed class ProfileVerificationResult {
        data class Success(val ongoingAddProfileEntry: OngoingAddProfileEntry) :
            ProfileVerificationResult()

        data class Error(val message: String) :
            ProfileVerificationResult()
    }
}
