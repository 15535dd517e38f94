/*
 * Registers a new profile by deriving a user id from the organization and corporate email,
 * rejecting it if the local database already holds that id, normalizing the entered details and
 * sending them to the registration gateway. The work runs on the injected dispatcher, which is
 * Default unless another is given. A gateway success becomes a Success carrying the onscreen code
 * and an ongoing entry. A gateway error passes its message through, and any thrown exception
 * becomes a generic error.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.addprofile.domain.dto.OngoingAddProfileEntry
import io.alnelio.android.core.common.domain.Profile
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.dto.PrimaryDataset
import io.alnelio.android.core.common.util.formatPersonName
import io.alnelio.android.core.common.util.normalizeEmail
import io.alnelio.android.core.common.util.normalizeFullName
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RegisterProfileImpl(
	private val profileRegistrationGateway: ProfileRegistrationGateway,
	private val profileDatabase: ProfileDatabase,
	private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : RegisterProfile {

	override suspend fun invoke(
		profileRegistrationRequest: RegisterProfile.ProfileRegistrationRequest
	) = withContext(workDispatcher) {

		// This runs before the try block, so an exception from generateUserId is not caught here
		// and reaches the caller.
		val userId = Profile.generateUserId(
			profileRegistrationRequest.organizationId,
			profileRegistrationRequest.userCorporateEmail
		)

		try {

			// A count above zero means this organization and id are already stored locally. It
			// returns AlreadyExists before any normalization or gateway call.
			if (profileDatabase.getCount(profileRegistrationRequest.organizationId, userId) > 0) {
				return@withContext RegisterProfile.ProfileRegistrationResult.AlreadyExists
			}

			val primaryDataset = normalizePrimaryDataset(
				profileRegistrationRequest.userFullName,
				profileRegistrationRequest.userCorporateEmail,
				profileRegistrationRequest.userPersonalEmail,
				profileRegistrationRequest.userPhoneNumber)

			val result = profileRegistrationGateway.registerProfile(
				ProfileRegistrationGateway.ProfileRegistrationRequest(
					profileRegistrationRequest.organizationId,
					primaryDataset
				)
			)

			return@withContext when(result) {
				is ProfileRegistrationGateway.ProfileRegistrationResult.Success -> {
					// The entry uses the id returned by the gateway, not the locally generated
					// one, and the normalized full name passed through formatPersonName.
					val ongoingAddProfileEntry = OngoingAddProfileEntry(
						profileRegistrationRequest.organizationId,
						result.userId,
						primaryDataset.userFullName.formatPersonName(),
						primaryDataset = primaryDataset
					)
					RegisterProfile.ProfileRegistrationResult.Success(result.onscreenCode, ongoingAddProfileEntry)
				}
				is ProfileRegistrationGateway.ProfileRegistrationResult.Error -> {
					RegisterProfile.ProfileRegistrationResult.Error(result.message)
				}
			}

		}
		catch (e: Exception) {
			e.printStackTrace()
			return@withContext RegisterProfile.ProfileRegistrationResult.Error("Cannot add profile")
		}

	}

	/**
	 * The phone number passes through unchanged; only the name and the emails are normalized.
	 */
	private fun normalizePrimaryDataset(
		userFullName: String, userCorporateEmail: String,
		userPersonalEmail: String, userPhoneNumber: String
	): PrimaryDataset {

		return PrimaryDataset(
			userFullName = userFullName.normalizeFullName(),
			userCorporateEmail = userCorporateEmail.normalizeEmail(),
			userPersonalEmail = userPersonalEmail.normalizeEmail(),
			userPhone = userPhoneNumber)

	}

}
