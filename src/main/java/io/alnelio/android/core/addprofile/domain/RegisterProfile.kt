/*
 * Defines a suspending registration use case, called with function syntax through `invoke`, that
 * takes an organization id plus the user's name, emails and phone number.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.addprofile.domain.dto.OngoingAddProfileEntry

internal interface RegisterProfile {

    suspend operator fun invoke(
        profileRegistrationRequest: ProfileRegistrationRequest
    ): ProfileRegistrationResult

    data class ProfileRegistrationRequest(
        val organizationId: String,
        val userFullName: String,
        val userCorporateEmail: String,
        val userPersonalEmail: String,
        val userPhoneNumber: String
    )

    /**
     * The caller branches on three outcomes: Success carries an on-screen code and an ongoing
     * add-profile entry, and Error carries only a message.
     */
    sealed class ProfileRegistrationResult {
        data class Success(
            val onscreenCode: String,
            val ongoingAddProfileEntry: OngoingAddProfileEntry
        ) : ProfileRegistrationResult()

        /**
         * A single payload-free object, so it can be matched with `is` or `==` and shares one
         * instance across all uses.
         */
        object AlreadyExists : ProfileRegistrationResult()

        data class Error(
            val message: String
        ) : ProfileRegistrationResult()
    }
}
