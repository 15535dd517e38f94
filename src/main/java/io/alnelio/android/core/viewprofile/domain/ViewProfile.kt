/*
 * Defines a suspending use case, callable like a function, that takes a profile id. It returns
 * either the profile's display details with its key-pair status, or an error message.
 */
package io.alnelio.android.core.viewprofile.domain

import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus
import io.alnelio.android.core.viewprofile.domain.dto.ProfileDisplayDetails

interface ViewProfile {
    suspend operator fun invoke(viewProfileRequest: ViewProfileRequest): ViewProfileResult

    data class ViewProfileRequest(val profileId: Long)

    /**
     * Sealed, so a when over the result covers Success and Error without needing an else branch.
     */
    sealed class ViewProfileResult {
        data class Success(
            val profileDisplayDetails: ProfileDisplayDetails,
            val profileKeyPairStatus: ProfileKeyPairStatus
        ) : ViewProfileResult() {
            data class ProfileDetails(
                val id: Long, val name: String,
                val organizationName: String, val userFullName: String
            )
        }

        data class Error(val message: String) : ViewProfileResult()
    }
}
