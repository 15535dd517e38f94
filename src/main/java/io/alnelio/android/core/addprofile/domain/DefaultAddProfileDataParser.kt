/*
 * Turns scanned add-profile text into the organization id and four user details, or into
 * DataIsInvalid carrying the raw text. Checks run from the outside in: the colon split, then the
 * dot split, then Base64 decoding and the semicolon split. Every failed check, including a throw
 * while decoding, ends in DataIsInvalid rather than an exception.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.cryptography.decodeBase64String
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Default implementation of [ParseAddProfileData] that parses the scanned add-profile data on
 * [workDispatcher], which is [Dispatchers.Default] unless another is given.
 */
internal class DefaultAddProfileDataParser(
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ParseAddProfileData {

    /**
     * Moves the splitting and Base64 decoding onto workDispatcher, away from the caller's thread.
     */
    override suspend fun invoke(
        parseAddProfileDataRequest: ParseAddProfileData.ParseAddProfileDataRequest
    ): ParseAddProfileData.ParseAddProfileDataResult = withContext(workDispatcher) {
        parse(parseAddProfileDataRequest.inputData)
    }

    private fun parse(data: String): ParseAddProfileData.ParseAddProfileDataResult {
        // Expects a "0" marker followed by the Base64-encoded organization id and user details.
        val initialSplit = data.split(ADD_PROFILE_DATA_SEPARATOR)
        // Empty input splits to one part and fails here, and a second colon gives three parts and
        // fails too.
        if (initialSplit.size != 2 || initialSplit[0] != "0") {
            return ParseAddProfileData.ParseAddProfileDataResult.DataIsInvalid(data)
        }

        // Kotlin's split with a String argument takes the dot literally, not as a regex.
        val secondSplit = initialSplit[1].split(ENCODED_PARTS_SEPARATOR)
        if (secondSplit.size != 2) {
            return ParseAddProfileData.ParseAddProfileDataResult.DataIsInvalid(data)
        }

        try {
            val organizationId = String(decodeBase64String(secondSplit[0]), Charsets.UTF_8)
            val userDetails = String(decodeBase64String(secondSplit[1]), Charsets.UTF_8)
                .split(USER_DETAILS_SEPARATOR)

            // Kotlin keeps trailing empty fields, so "Ann;a@x;;" gives four fields with two of
            // them empty. A semicolon inside a name gives five fields and is refused.
            if (userDetails.size != 4) {
                return ParseAddProfileData.ParseAddProfileDataResult.DataIsInvalid(data)
            }

            return ParseAddProfileData.ParseAddProfileDataResult.Success(
                addProfileData = ParseAddProfileData.ParseAddProfileDataResult.Success.AddProfileData(
                    organizationId = organizationId,
                    userFullName = userDetails[0],
                    userCorporateEmail = userDetails[1],
                    userPersonalEmail = userDetails[2],
                    userPhone = userDetails[3]
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // Anything thrown while decoding or building the result is reported the same way as a
            // bad layout.
            return ParseAddProfileData.ParseAddProfileDataResult.DataIsInvalid(data)
        }
    }

    companion object {
        private const val ADD_PROFILE_DATA_SEPARATOR = ":"
        private const val ENCODED_PARTS_SEPARATOR = "."
        private const val USER_DETAILS_SEPARATOR = ";"
    }
}
