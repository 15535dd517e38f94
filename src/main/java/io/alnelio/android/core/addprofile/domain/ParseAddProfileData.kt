/*
 * Declares a suspending step that turns one raw input string into the organization and user
 * contact fields needed to add a profile. The caller wraps the string in a request and receives
 * either the five parsed fields or an invalid-data result carrying a string.
 */
package io.alnelio.android.core.addprofile.domain

interface ParseAddProfileData {
    /**
     * Declared as an invoke operator so callers can call an instance like a function.
     */
    suspend operator fun invoke(
        parseAddProfileDataRequest: ParseAddProfileDataRequest
    ): ParseAddProfileDataResult

    data class ParseAddProfileDataRequest(
        val inputData: String
    )

    sealed class ParseAddProfileDataResult {
        data class Success(
            val addProfileData: AddProfileData
        ) : ParseAddProfileDataResult() {
            data class AddProfileData(
                val organizationId: String,
                val userFullName: String,
                val userPersonalEmail: String,
                val userCorporateEmail: String,
                val userPhone: String
            )
        }

        data class DataIsInvalid(
            val data: String
        ) : ParseAddProfileDataResult()
    }
}
