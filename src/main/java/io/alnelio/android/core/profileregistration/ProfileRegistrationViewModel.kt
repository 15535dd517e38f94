/*
 * Drives a three-step profile registration: addProfile sends normalized details to the service,
 * verifyProfile confirms them with the onscreen, SMS and email codes, and saveProfile checks a
 * name and PIN and hands everything to the save task. Each successful step stores its result in
 * lateinit fields that later steps read, so the steps must succeed in that order. Progress reaches
 * the screen as a status LiveData mapped to one-shot events, and failures arrive as message
 * events. dataLoadingStatus is true while a service or task call runs.
 */
package io.alnelio.android.core.profileregistration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.alnelio.android.core.model.AddProfileParams
import io.alnelio.android.core.model.AddedProfileData
import io.alnelio.android.core.model.OSMCode
import io.alnelio.android.core.model.PrimaryDataset
import io.alnelio.android.core.model.VerifiedProfileData
import io.alnelio.android.core.model.VerifyProfileParams
import io.alnelio.android.core.profileregistration.SaveProfileTask.SaveProfileParams
import io.alnelio.android.core.common.util.Event
import io.alnelio.android.core.util.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class ProfileRegistrationViewModel(
    private val profileRegistrationService: ProfileRegistrationService,
    private val saveProfileTask: SaveProfileTask
) : ViewModel() {

    private val _messageEvent = MutableLiveData<Event<String>>()
    val messageEvent: LiveData<Event<String>>
        get() = _messageEvent

    private val _dataLoadingStatus = MutableLiveData<Boolean>()
    val dataLoadingStatus: LiveData<Boolean>
        get() = _dataLoadingStatus

    /**
     * Only successful steps fill these fields: addProfile sets addedProfileData, organizationId
     * and primaryDataset, and verifyProfile sets verifiedProfileData and osmCode. Reading one
     * before its step succeeds throws UninitializedPropertyAccessException, and userId and
     * onscreenCode inherit that.
     */
    private lateinit var addedProfileData: AddedProfileData
    private lateinit var verifiedProfileData: VerifiedProfileData
    private lateinit var organizationId: String
    private lateinit var osmCode: OSMCode
    private lateinit var primaryDataset: PrimaryDataset

    /**
     * Starts at ADDING, so the first observer sees that status before any call is made.
     */
    private val _profileRegistrationStatus = MutableLiveData(ProfileRegistrationStatus.ADDING)
    /**
     * Each status is wrapped in a new Event so it is handled once. The mapped LiveData is built
     * once, so an observer added again after a configuration change gets the handled Event back.
     */
    val profileRegistrationEvent: LiveData<Event<ProfileRegistrationStatus>> =
        Transformations.map(_profileRegistrationStatus) { Event(it) }

    private val userId get() = addedProfileData.userId

    val onscreenCode get() = addedProfileData.onscreenCode

    /**
     * The details are normalized before the params are built, so the service and the
     * primaryDataset kept for saving get the same trimmed and lowercased values.
     */
    internal fun addProfile(profileDetails: ProfileDetails) = viewModelScope.launch {
        _dataLoadingStatus.value = true
        val finalProfileDetails = normalizeProfileDetails(profileDetails)
        val addProfileParams = toAddProfileParams(finalProfileDetails)
        val addProfileResult = profileRegistrationService.addProfile(addProfileParams)
        // The flag is cleared before branching, so both outcomes leave it false.
        _dataLoadingStatus.value = false
        if (addProfileResult is Result.Success) {
            addedProfileData = addProfileResult.value
            // The trimmed id, the one the service registered the profile under.
            this@ProfileRegistrationViewModel.organizationId = finalProfileDetails.organizationId
            this@ProfileRegistrationViewModel.primaryDataset = addProfileParams.primaryDataset
            _profileRegistrationStatus.value = ProfileRegistrationStatus.ADDED
        } else if (addProfileResult is Result.Failure) {
            _messageEvent.value = Event(addProfileResult.message)
        }
    }

    internal fun verifyProfile(
        onscreenCode: String,
        smsCode: String,
        emailCode: String
    ) = viewModelScope.launch {
        _dataLoadingStatus.value = true
        // userId and organizationId come from the add step, so this throws if addProfile has not
        // succeeded.
        val verifyProfileParams = VerifyProfileParams(
            userId,
            organizationId,
            OSMCode(onscreenCode, smsCode, emailCode)
        )
        val verifyProfileResult = profileRegistrationService.verifyProfile(verifyProfileParams)
        _dataLoadingStatus.value = false
        if (verifyProfileResult is Result.Success) {
            verifiedProfileData = verifyProfileResult.value
            // The codes are kept only after the service accepts them, so saveProfile reuses the
            // exact codes that passed verification.
            this@ProfileRegistrationViewModel.osmCode = verifyProfileParams.osmCode
            _profileRegistrationStatus.value = ProfileRegistrationStatus.VERIFIED
        } else if (verifyProfileResult is Result.Failure) {
            _messageEvent.value = Event(verifyProfileResult.message)
        }
    }

    internal fun saveProfile(
        profileName: String,
        profilePin: String,
        confirmedProfilePin: String
    ) = viewModelScope.launch {
        _dataLoadingStatus.value = true
        try {
            // The name is checked before the PIN, so when both are invalid only the name message
            // is shown.
            val finalProfileName = validateProfileName(profileName)
            val finalProfilePin = validateProfilePin(profilePin, confirmedProfilePin)

            val saveProfileParams = SaveProfileParams(
                profile = SaveProfileParams.Profile(
                    profileName = finalProfileName,
                    organizationId = organizationId,
                    userId = userId,
                    profilePin = finalProfilePin
                ),
                osmCode = osmCode,
                verifiedProfileData = verifiedProfileData,
                primaryDataset = primaryDataset
            )
            val saveProfileResult = saveProfileTask.execute(saveProfileParams)
            _dataLoadingStatus.value = false
            if (saveProfileResult is Result.Success) {
                _profileRegistrationStatus.value = ProfileRegistrationStatus.SAVED
            } else if (saveProfileResult is Result.Failure) {
                _messageEvent.value = Event(saveProfileResult.message)
            }
        } catch (e: InvalidProfileDetailException) {
            // A validation failure skips the save call and the flag reset after it, so the flag is
            // cleared here instead.
            _dataLoadingStatus.value = false
            // The fallback text covers an exception that carries no message.
            _messageEvent.value = Event(e.localizedMessage ?: "Something went wrong")
        }
    }

    fun cancelProfileRegistration() {
        // Only the status changes, and the stored step data stays. Observers receive CANCELLED as
        // a new event.
        _profileRegistrationStatus.value = ProfileRegistrationStatus.CANCELLED
    }

    @Throws(InvalidProfileDetailException::class)
    private fun validateProfileName(profileName: String): String {
        // Empty input passes and becomes an empty name. Only non-empty, all-whitespace input such
        // as "   " throws.
        if (profileName.isNotEmpty() && profileName.isBlank())
            throw InvalidProfileDetailException("Profile name cannot be blank")
        return profileName.trim()
    }

    @Throws(InvalidProfileDetailException::class)
    private fun validateProfilePin(profilePin: String, confirmedProfilePin: String): String {
        val finalProfilePin = profilePin.trim()
        // The length is counted after trimming, so " 1234 " is accepted as "1234".
        if (finalProfilePin.length != 4)
            throw InvalidProfileDetailException("PIN must be 4 digits")
        // Both PINs are trimmed, so "1234" with "1234 " passes.
        if (finalProfilePin != confirmedProfilePin.trim())
            throw InvalidProfileDetailException("PIN is not matching")
        return finalProfilePin
    }

    private fun normalizeProfileDetails(profileDetails: ProfileDetails): ProfileDetails =
        ProfileDetails(
            userFullName = normalizeUserFullName(profileDetails.userFullName),
            organizationId = profileDetails.organizationId.trim(),
            userPersonalEmail = profileDetails.userPersonalEmail.trim().lowercase(Locale.ENGLISH),
            userCorporateEmail = profileDetails.userCorporateEmail.trim().lowercase(Locale.ENGLISH),
            userPhone = profileDetails.userPhone.trim()
        )

    // Lowercases the name and collapses runs of spaces into single spaces
    private fun normalizeUserFullName(fullName: String): String {
        // Example: "  A   B " trims to "A   B" and lowercases to "a   b". Splitting on single
        // spaces gives ["a", "", "", "b"], and dropping the blank pieces leaves "a b".
        return fullName.trim().lowercase(Locale.ENGLISH)
            .split(" ")
            .filter { it.isNotBlank() }
            .joinToString(" ")
    }

    companion object {
        /**
         * The corporate address becomes the dataset's main email, and the personal address goes to
         * personalEmail.
         */
        private fun toAddProfileParams(profileDetails: ProfileDetails): AddProfileParams =
            AddProfileParams(
                organizationId = profileDetails.organizationId,
                primaryDataset = PrimaryDataset(
                    fullName = profileDetails.userFullName,
                    email = profileDetails.userCorporateEmail,
                    personalEmail = profileDetails.userPersonalEmail,
                    phone = profileDetails.userPhone
                )
            )
    }

    class Factory(
        private val profileRegistrationService: ProfileRegistrationService,
        private val saveProfileTask: SaveProfileTask
    ) : ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Each call builds a new view model with this factory's service and task, whatever
            // modelClass asks for, and the cast to T is unchecked.
            return ProfileRegistrationViewModel(profileRegistrationService, saveProfileTask) as T
        }
    }

}
