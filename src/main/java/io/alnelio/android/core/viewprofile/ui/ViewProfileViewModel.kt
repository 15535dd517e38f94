/*
 * Loads one profile as soon as the view model is created, exposes its display details and key pair
 * state, and drives profile deletion plus two PIN-protected key pair operations. Loading publishes
 * LoadingProfile, then either stores the details and key pair state and publishes ProfileLoaded,
 * or publishes ProfileLoadingFailed. Key pair generation and public key upload share one flow: a
 * button click records the pending operation in ongoingProfileKeyPairOperation and asks the UI for
 * a PIN, and onProfilePinEntered then sends the PIN to the matching use case. One-off signals such
 * as messages, deletion and PIN dialog control are wrapped in Event, while uiState, processing and
 * profileKeyPairState hold current values.
 */
package io.alnelio.android.core.viewprofile.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus
import io.alnelio.android.core.common.util.Event
import io.alnelio.android.core.viewprofile.domain.DeleteProfile
import io.alnelio.android.core.viewprofile.domain.DeleteProfile.DeleteProfileRequest
import io.alnelio.android.core.viewprofile.domain.GenerateProfileKeyPair
import io.alnelio.android.core.viewprofile.domain.GenerateProfileKeyPair.ProfileKeyPairGenerationRequest
import io.alnelio.android.core.viewprofile.domain.GenerateProfileKeyPair.ProfileKeyPairGenerationResult
import io.alnelio.android.core.viewprofile.domain.UploadProfilePublicKey
import io.alnelio.android.core.viewprofile.domain.UploadProfilePublicKey.UploadProfilePublicKeyRequest
import io.alnelio.android.core.viewprofile.domain.UploadProfilePublicKey.UploadProfilePublicKeyResult
import io.alnelio.android.core.viewprofile.domain.ViewProfile
import io.alnelio.android.core.viewprofile.domain.ViewProfile.ViewProfileRequest
import io.alnelio.android.core.viewprofile.domain.ViewProfile.ViewProfileResult
import io.alnelio.android.core.viewprofile.domain.dto.ProfileDisplayDetails
import io.alnelio.android.core.viewprofile.ui.ProfileKeyPairState.KeyPairGenerated
import io.alnelio.android.core.viewprofile.ui.ProfileKeyPairState.KeyPairNotGenerated
import io.alnelio.android.core.viewprofile.ui.ProfilePinEvent.CloseProfilePin
import io.alnelio.android.core.viewprofile.ui.ProfilePinEvent.RequestProfilePin
import io.alnelio.android.core.viewprofile.ui.ProfilePinEvent.WrongPinEntered
import kotlinx.coroutines.launch

internal class ViewProfileViewModel(
    private val profileId: Long,
    private val viewProfile: ViewProfile,
    private val deleteProfile: DeleteProfile,
    private val generateProfileKeyPair: GenerateProfileKeyPair,
    private val uploadProfilePublicKey: UploadProfilePublicKey
) : ViewModel() {

    /**
     * Assigned only when loading succeeds, so the name getters and both button handlers throw
     * UninitializedPropertyAccessException if called before ProfileLoaded is published or after
     * loading failed.
     */
    private lateinit var profileDisplayDetails: ProfileDisplayDetails

    private val _uiState = MutableLiveData<ViewProfileUiState>()
    val uiState: LiveData<ViewProfileUiState> = _uiState

    private val _processing = MutableLiveData<Boolean>()
    val processing: LiveData<Boolean> = _processing

    private val _userMessage = MutableLiveData<Event<String>>()
    val userMessage: LiveData<Event<String>> = _userMessage

    private val _profileKeyPairState = MutableLiveData<ProfileKeyPairState>()
    val profileKeyPairState: LiveData<ProfileKeyPairState> = _profileKeyPairState

    private val _deleteProfileEvent = MutableLiveData<Event<Unit>>()
    val deleteProfileEvent: LiveData<Event<Unit>> = _deleteProfileEvent

    private val _profilePinEvent = MutableLiveData<Event<ProfilePinEvent>>()
    val profilePinEvent: LiveData<Event<ProfilePinEvent>> = _profilePinEvent

    /**
     * Set by the button handlers and cleared on success or error, but kept after a wrong PIN so
     * the next PIN entry retries the same operation.
     */
    private var ongoingProfileKeyPairOperation: OngoingProfileKeyPairOperation? = null

    init {
        loadProfile(profileId)
    }

    /**
     * Reads the lateinit details, so it is only usable once the profile has loaded.
     */
    fun getProfileName(): String = profileDisplayDetails.name

    fun getUserFullName(): String = profileDisplayDetails.userFullName

    fun getOrganizationName(): String = profileDisplayDetails.organizationName

    private fun loadProfile(profileId: Long) {
        viewModelScope.launch {
            // Set inside the coroutine, before the suspending call, so observers see the loading
            // state while the request runs.
            _uiState.value = ViewProfileUiState.LoadingProfile
            when (val result = viewProfile(ViewProfileRequest(profileId))) {
                is ViewProfileResult.Success -> {
                    profileDisplayDetails = result.profileDisplayDetails
                    // Published before ProfileLoaded, so the key pair state is already set when
                    // observers react to the loaded state.
                    _profileKeyPairState.value = result.profileKeyPairStatus.toViewModel()
                    _uiState.value = ViewProfileUiState.ProfileLoaded
                }

                is ViewProfileResult.Error -> {
                    _uiState.value = ViewProfileUiState.ProfileLoadingFailed
                }
            }
        }
    }

    /**
     * Deletes the profile given to the constructor; unlike the key pair operations it does not
     * toggle the processing flag.
     */
    fun removeProfile() {
        viewModelScope.launch {
            // The delete event is posted only when the profile was deleted; an error is shown.
            when (val result = deleteProfile(DeleteProfileRequest(profileId))) {
                DeleteProfile.DeleteProfileResult.Success -> _deleteProfileEvent.value = Event(Unit)
                is DeleteProfile.DeleteProfileResult.Error -> _userMessage.value = Event(result.message)
            }
        }
    }

    fun onGenerateProfileKeyPairButtonClicked() {
        // The operation must be recorded before the PIN request is posted, since
        // onProfilePinEntered decides what to run from this field alone.
        ongoingProfileKeyPairOperation = OngoingProfileKeyPairOperation.ProfileKeyPairGeneration
        _profilePinEvent.value = Event(RequestProfilePin(profileId, getProfileName()))
    }

    fun onUploadProfilePublicKeyButtonClicked() {
        ongoingProfileKeyPairOperation = OngoingProfileKeyPairOperation.UploadProfilePublicKey
        _profilePinEvent.value = Event(RequestProfilePin(profileId, getProfileName()))
    }

    /**
     * For example, after a generate click and a wrong PIN the field still holds
     * ProfileKeyPairGeneration, so the next PIN goes to generation again; once that succeeds or
     * fails the field is null and a further PIN entry throws IllegalStateException through the
     * null branch.
     */
    fun onProfilePinEntered(pin: String) {
        when (ongoingProfileKeyPairOperation) {
            OngoingProfileKeyPairOperation.ProfileKeyPairGeneration -> internalGenerateProfileKeyPair(
                profileId,
                pin
            )

            OngoingProfileKeyPairOperation.UploadProfilePublicKey -> internalUploadProfilePublicKey(
                profileId,
                pin
            )

            null -> error("KeyPair operation requested before initializing state")
        }
    }

    private fun internalGenerateProfileKeyPair(profileId: Long, profilePin: String) {
        viewModelScope.launch {
            // Processing is raised for the duration of the suspending call and lowered before the
            // result is inspected, so every outcome clears it.
            _processing.value = true
            val result = generateProfileKeyPair(
                ProfileKeyPairGenerationRequest(profileId, profilePin)
            )
            _processing.value = false
            when (result) {
                is ProfileKeyPairGenerationResult.Success -> {
                    // Clearing the pending operation after success means a stray PIN entry now
                    // throws instead of generating a second key pair.
                    ongoingProfileKeyPairOperation = null
                    _profileKeyPairState.value = result.profileKeyPairStatus.toViewModel()
                    _profilePinEvent.value = Event(CloseProfilePin)
                    _userMessage.value = Event("Profile keypair generated")
                }

                // The operation and the PIN dialog are both left open so the user can enter the
                // PIN again.
                ProfileKeyPairGenerationResult.PinIsIncorrect -> {
                    _userMessage.value = Event("Incorrect PIN")
                    _profilePinEvent.value = Event(WrongPinEntered)
                }

                is ProfileKeyPairGenerationResult.Error -> {
                    // A non-PIN failure ends the flow: the pending operation is dropped and the
                    // dialog closed before the error text is shown.
                    ongoingProfileKeyPairOperation = null
                    _profilePinEvent.value = Event(CloseProfilePin)
                    _userMessage.value = Event(result.message)
                }
            }
        }
    }

    /**
     * Follows the same steps as generation, with the upload use case and its own success message.
     */
    private fun internalUploadProfilePublicKey(profileId: Long, profilePin: String) {
        viewModelScope.launch {
            _processing.value = true
            val result = uploadProfilePublicKey(
                UploadProfilePublicKeyRequest(profileId, profilePin)
            )
            _processing.value = false
            when (result) {
                is UploadProfilePublicKeyResult.Success -> {
                    ongoingProfileKeyPairOperation = null
                    // The status returned by the upload replaces the stored key pair state, so the
                    // view reflects whatever upload flag it reports.
                    _profileKeyPairState.value = result.profileKeyPairStatus.toViewModel()
                    _profilePinEvent.value = Event(CloseProfilePin)
                    _userMessage.value = Event("Profile public key uploaded")
                }

                UploadProfilePublicKeyResult.PinIsIncorrect -> {
                    _userMessage.value = Event("Incorrect PIN")
                    _profilePinEvent.value = Event(WrongPinEntered)
                }

                is UploadProfilePublicKeyResult.Error -> {
                    ongoingProfileKeyPairOperation = null
                    _profilePinEvent.value = Event(CloseProfilePin)
                    _userMessage.value = Event(result.message)
                }
            }
        }
    }

    /**
     * Builds a ViewProfileViewModel whatever modelClass is requested; the cast to T is unchecked,
     * so it only holds when the caller asks for this class.
     */
    class Factory(
        private val profileId: Long,
        private val viewProfile: ViewProfile,
        private val deleteProfile: DeleteProfile,
        private val generateProfileKeyPair: GenerateProfileKeyPair,
        private val uploadProfilePublicKey: UploadProfilePublicKey
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ViewProfileViewModel(
                profileId,
                viewProfile,
                deleteProfile,
                generateProfileKeyPair,
                uploadProfilePublicKey
            ) as T
        }
    }

    /**
     * Names which PIN-protected action the next entered PIN belongs to; each case is a singleton,
     * so the when in onProfilePinEntered matches them by identity.
     */
    sealed class OngoingProfileKeyPairOperation {
        object ProfileKeyPairGeneration : OngoingProfileKeyPairOperation()
        object UploadProfilePublicKey : OngoingProfileKeyPairOperation()
    }

    companion object {

        /**
         * Maps the domain status to the UI state, carrying the upload flag along; for example
         * Generated with publicKeyUploaded false becomes KeyPairGenerated(false), and NotGenerated
         * becomes KeyPairNotGenerated.
         */
        private fun ProfileKeyPairStatus.toViewModel(): ProfileKeyPairState {
            return when (this) {
                is ProfileKeyPairStatus.Generated -> KeyPairGenerated(publicKeyUploaded)
                ProfileKeyPairStatus.NotGenerated -> KeyPairNotGenerated
            }
        }
    }
}
