/*
 * Declares a suspending gateway that registers a profile under an organization ID from a primary
 * dataset. The sealed result is either a success carrying a user ID, an on-screen code and a
 * dataset, or an error with a message.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.common.domain.dto.PrimaryDataset

interface ProfileRegistrationGateway {
    suspend fun registerProfile(
        profileRegistrationRequest: ProfileRegistrationRequest
    ): ProfileRegistrationResult

    data class ProfileRegistrationRequest(
        val organizationId: String,
        val primaryDataset: PrimaryDataset
    )

    sealed class ProfileRegistrationResult {
        data class Success(
            val userId: String,
            val onscreenCode: String,
            val primaryDataset: PrimaryDataset
        ) : ProfileRegistrationResult()

        data class Error(val message: String) : ProfileRegistrationResult()
    }
}
