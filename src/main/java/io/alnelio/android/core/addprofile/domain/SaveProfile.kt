/*
 * Declares how to save an in-progress registered profile under a chosen name and PIN; the results
 * separate a new profile id, a duplicate name, a blank PIN and an error message.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.addprofile.domain.dto.OngoingAddProfileEntry

interface SaveProfile {

	suspend operator fun invoke(saveProfileRequest: SaveProfile.SaveProfileRequest): SaveProfile.SaveProfileResult

	data class SaveProfileRequest(
		val profileName: String,
		val profilePin: String,
		val ongoingAddProfileEntry: OngoingAddProfileEntry
	)

	sealed class SaveProfileResult {
		data class Success(val profileId: Long): SaveProfileResult()
		object NameAlreadyExists: SaveProfileResult()
		object PinIsBlank: SaveProfileResult()
		data class Error(val message: String): SaveProfileResult()
	}

}
