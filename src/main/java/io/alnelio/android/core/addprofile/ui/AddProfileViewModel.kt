/*
 * Runs a step-by-step add-profile flow in which profile details come from a scanned QR code or a
 * form, are registered, then verified with SMS and email codes, and finally saved under a name and
 * PIN. Each step launches in viewModelScope, sets processing to true around its use-case call, and
 * reports results through Event-wrapped LiveData that the UI observes. Registration stores the
 * ongoing entry and the on-screen code, and the later steps read them. Both are lateinit, so
 * calling verifyProfile or saveProfile before a registration succeeds throws
 * UninitializedPropertyAccessException.
 */
package io.alnelio.android.core.addprofile.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.alnelio.android.core.addprofile.AddProfileMode
import io.alnelio.android.core.addprofile.domain.ParseAddProfileData
import io.alnelio.android.core.addprofile.domain.ParseAddProfileData.ParseAddProfileDataRequest
import io.alnelio.android.core.addprofile.domain.ParseAddProfileData.ParseAddProfileDataResult
import io.alnelio.android.core.addprofile.domain.RegisterProfile
import io.alnelio.android.core.addprofile.domain.RegisterProfile.ProfileRegistrationRequest
import io.alnelio.android.core.addprofile.domain.RegisterProfile.ProfileRegistrationResult
import io.alnelio.android.core.addprofile.domain.SaveProfile
import io.alnelio.android.core.addprofile.domain.VerifyProfile
import io.alnelio.android.core.addprofile.domain.VerifyProfile.ProfileVerificationRequest
import io.alnelio.android.core.addprofile.domain.VerifyProfile.ProfileVerificationResult
import io.alnelio.android.core.addprofile.domain.dto.OngoingAddProfileEntry
import io.alnelio.android.core.common.util.Event
import io.alnelio.android.core.profileregistration.InvalidProfileDetailException
import kotlinx.coroutines.launch

internal class AddProfileViewModel(
    val addProfileMode: AddProfileMode,
    private val registerProfile: RegisterProfile,
    private val verifyProfile: VerifyProfile,
    private val saveProfile: SaveProfile,
    private val parseAddProfileData: ParseAddProfileData
) : ViewModel() {

    /**
     * Set by a successful registration and replaced by a successful verification, so saveProfile
     * always passes on the most recent entry.
     */
    private lateinit var ongoingAddProfileEntry: OngoingAddProfileEntry
    /**
     * Assigned only when registration succeeds, and sent back to verification together with the
     * two codes the user enters.
     */
    private lateinit var onscreenCode: String

    private val _processing = MutableLiveData<Boolean>()
    val processing: LiveData<Boolean> = _processing

    private val _userMessage = MutableLiveData<Event<String>>()
    val userMessage: LiveData<Event<String>> = _userMessage

    private val _addProfileEvent = MutableLiveData<Event<AddProfileEvent>>()
    val addProfileEvent: LiveData<Event<AddProfileEvent>> = _addProfileEvent

    private val _scanQrCodeEvent = MutableLiveData<Event<Unit>>()
    val scanQrCodeEvent: LiveData<Event<Unit>> = _scanQrCodeEvent

    private val _showProfileFormEvent = MutableLiveData<Event<Unit>>()
    val showProfileFormEvent: LiveData<Event<Unit>> = _showProfileFormEvent

    /**
     * LiveData keeps the value set here, so an observer that attaches after construction still
     * receives the event that opens the scanner or the form.
     */
    init {
        when (addProfileMode) {
            AddProfileMode.QR_SCAN -> {
                _scanQrCodeEvent.value = Event(Unit)
            }
            AddProfileMode.MANUAL -> {
                _showProfileFormEvent.value = Event(Unit)
            }
        }
    }

    fun cancelAddingProfile() {
        _addProfileEvent.value = Event(AddProfileEvent.Abort)
    }

    /**
     * Parsing happens first. Invalid data shows a message and aborts, while valid data goes into
     * registerProfile, which sets processing again itself.
     */
    fun onAddProfileQRScanned(scannedData: String) {
        viewModelScope.launch {
            _processing.value = true
            val result = parseAddProfileData(ParseAddProfileDataRequest(scannedData))
            _processing.value = false
            when (result) {
                is ParseAddProfileDataResult.Success -> {
                    // The ProfileDetails argument selects the member function
                    // registerProfile(ProfileDetails) here, not the RegisterProfile use case.
                    registerProfile(
                        result.addProfileData.toProfileDetails()
                    )
                }
                is ParseAddProfileDataResult.DataIsInvalid -> {
                    _userMessage.value = Event("Invalid QR code")
                    _addProfileEvent.value = Event(AddProfileEvent.Abort)
                }
            }
        }
    }

    /**
     * On failure both modes show a message, but only QR mode also aborts the flow. Manual mode
     * stays on the current screen, so the details can be changed and submitted again.
     */
    fun registerProfile(profileDetails: ProfileDetails) {
        viewModelScope.launch {
            _processing.value = true
            if (addProfileMode == AddProfileMode.QR_SCAN)
                _userMessage.value = Event("Registering profile")
            // This call takes a ProfileRegistrationRequest, so it resolves to the injected
            // RegisterProfile use case rather than to this same method.
            val result = registerProfile(
                ProfileRegistrationRequest(
                    profileDetails.organizationId,
                    profileDetails.userFullName,
                    profileDetails.userCorporateEmail,
                    profileDetails.userPersonalEmail,
                    profileDetails.userPhone
                )
            )
            _processing.value = false
            when (result) {
                is ProfileRegistrationResult.Success -> {
                    ongoingAddProfileEntry = result.ongoingAddProfileEntry
                    onscreenCode = result.onscreenCode
                    // Both fields are assigned before the VerifyProfile event is emitted, so a
                    // verifyProfile call made in response to the event finds them set.
                    _addProfileEvent.value = Event(AddProfileEvent.VerifyProfile)
                }
                ProfileRegistrationResult.AlreadyExists -> {
                    _userMessage.value = Event("Profile already exists")
                    if (addProfileMode == AddProfileMode.QR_SCAN) {
                        _addProfileEvent.value = Event(AddProfileEvent.Abort)
                    }
                }
                is ProfileRegistrationResult.Error -> {
                    _userMessage.value = Event(result.message)
                    if (addProfileMode == AddProfileMode.QR_SCAN) {
                        _addProfileEvent.value = Event(AddProfileEvent.Abort)
                    }
                }
            }
        }
    }

    /**
     * A failed verification only shows the message. The stored entry and on-screen code are kept,
     * so the user can retry with new codes.
     */
    fun verifyProfile(smsCode: String, emailCode: String) {
        viewModelScope.launch {
            _processing.value = true
            val result = verifyProfile(
                ProfileVerificationRequest(
                    onscreenCode, smsCode, emailCode, ongoingAddProfileEntry
                )
            )
            _processing.value = false
            when (result) {
                is ProfileVerificationResult.Success -> {
                    ongoingAddProfileEntry = result.ongoingAddProfileEntry
                    _addProfileEvent.value = Event(AddProfileEvent.SaveProfile)
                }
                is ProfileVerificationResult.Error -> {
                    _userMessage.value = Event(result.message)
                }
            }
        }
    }

    internal fun saveProfile(
        profileName: String,
        profilePin: String,
        confirmedProfilePin: String
    ) {
        viewModelScope.launch {
            _processing.value = true
            try {
                // Validation runs inside the try, so an InvalidProfileDetailException from either
                // check reaches the catch below, which clears processing and shows the exception's
                // message.
                val profileNameValid = validateProfileName(profileName)
                val profilePinValid = validateProfilePin(profilePin, confirmedProfilePin)
                val result = saveProfile(
                    SaveProfile.SaveProfileRequest(
                        profileNameValid,
                        profilePinValid,
                        ongoingAddProfileEntry
                    )
                )
                _processing.value = false
                when (result) {
                    is SaveProfile.SaveProfileResult.Success -> {
                        _addProfileEvent.value = Event(AddProfileEvent.ProfileSaved)
                    }
                    SaveProfile.SaveProfileResult.NameAlreadyExists -> {
                        _userMessage.value = Event("Profile with given name already exists")
                    }
                    // This result ends with processing already cleared and emits neither a message
                    // nor an event.
                    SaveProfile.SaveProfileResult.PinIsBlank -> {
                    }
                    is SaveProfile.SaveProfileResult.Error ->
                        _userMessage.value = Event(result.message)
                }
            } catch (e: InvalidProfileDetailException) {
                _processing.value = false
                _userMessage.value = Event(e.localizedMessage!!)
            }
        }
    }

    /**
     * Only a non-empty name made entirely of whitespace is rejected. For example, "" is returned
     * as "", "  " throws, and " Work " becomes "Work".
     */
    private fun validateProfileName(profileName: String): String {
        if (profileName.isNotEmpty() && profileName.isBlank())
            throw InvalidProfileDetailException("Profile name cannot be blank")
        return profileName.trim()
    }

    private fun validateProfilePin(profilePin: String, confirmedProfilePin: String): String {
        // Both PINs are trimmed, and the length is checked after trimming, so " 1234" with
        // "1234 " passes. Only the length of four characters is checked here.
        val validPin = profilePin.trim()
        // The length check comes before the match check. So "12345" with "12345" reports the
        // length error, and "1234" with "1235" reports the mismatch.
        if (validPin.length != 4)
            throw InvalidProfileDetailException("PIN must be 4 digits")
        if (validPin != confirmedProfilePin.trim())
            throw InvalidProfileDetailException("PIN is not matching")

        return validPin
    }

    companion object {
        /**
         * ProfileDetails is built from positional arguments, so their order has to match the
         * ProfileDetails constructor's parameter order, or values such as the two emails would
         * land in each other's fields.
         */
        private fun ParseAddProfileDataResult.Success.AddProfileData.toProfileDetails() =
            ProfileDetails(
                this.userFullName, this.organizationId,
                this.userPersonalEmail, this.userCorporateEmail, this.userPhone
            )
    }

    /**
     * Passes the same five dependencies into the constructor, so a ViewModelProvider can build
     * this view model with arguments. The instance is cast to T without checking modelClass.
     */
    class Factory(
        private val addProfileMode: AddProfileMode,
        private val registerProfile: RegisterProfile,
        private val verifyProfile: VerifyProfile,
        private val saveProfile: SaveProfile,
        private val parseAddProfileData: ParseAddProfileData
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AddProfileViewModel(
                addProfileMode,
                registerProfile,
                verifyProfile,
                saveProfile,
                parseAddProfileData
            ) as T
        }
    }
}
