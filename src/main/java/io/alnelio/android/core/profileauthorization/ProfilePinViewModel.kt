/*
 * Checks a typed profile PIN and publishes the outcome as LiveData for the PIN screen.
 * authorizeProfile first checks the format locally, then asks ProfileAuthorizationService whether
 * the PIN matches the profile given at construction. A format error becomes a PinError status, a
 * mismatch becomes a message event and a match becomes Success. The loading flag stays raised
 * while the check runs.
 */
package io.alnelio.android.core.profileauthorization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import io.alnelio.android.core.common.util.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ProfilePinViewModel(
    private val profileId: Long,
    private val profileAuthorizationService: ProfileAuthorizationService
) : ViewModel() {

    private val _messageEvent = MutableLiveData<Event<String>>()
    val messageEvent: LiveData<Event<String>> = _messageEvent

    private val _dataLoadingStatus = MutableLiveData<Boolean>()
    val dataLoadingStatus: LiveData<Boolean> = _dataLoadingStatus

    private val _profileAuthorizationStatus = MutableLiveData<ProfileAuthorizationStatus>()
    /**
     * Every status is wrapped in an Event, so each is handled once. The mapped LiveData is built
     * once, so an observer added again after a configuration change gets the handled Event back.
     */
    val profileAuthorizationEvent: LiveData<Event<ProfileAuthorizationStatus>> =
        _profileAuthorizationStatus.map { Event(it) }

    /**
     * Runs in viewModelScope, so the check is cancelled along with the view model, and loading is
     * turned off before each outcome is published. For example, " 1234 " trims to four characters
     * and reaches the service, while "123" stops at validation with a PinError.
     */
    fun authorizeProfile(pin: String) = viewModelScope.launch {
        _dataLoadingStatus.value = true
        try {
            val validatedPin = validateProfilePin(pin)
            val authorizationResult = profileAuthorizationService.authorizeProfile(profileId, validatedPin)
            _dataLoadingStatus.value = false
            if (authorizationResult) {
                _profileAuthorizationStatus.value = ProfileAuthorizationStatus.Success
            } else {
                _messageEvent.value = Event("Incorrect PIN")
            }
        } catch (invalidPinException: InvalidProfilePinException) {
            _dataLoadingStatus.value = false
            _profileAuthorizationStatus.value = ProfileAuthorizationStatus.PinError(invalidPinException.message)
        }
    }

    /**
     * Trims surrounding whitespace and requires exactly four characters; the service receives the
     * trimmed value, not the raw input.
     */
    private fun validateProfilePin(pin: String): String {
        val trimmedPin = pin.trim()
        if (trimmedPin.length != 4) throw InvalidProfilePinException("PIN must be 4 digits")
        return trimmedPin
    }

    class Factory(
        private val profileId: Long,
        private val profileAuthorizationService: ProfileAuthorizationService
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because create ignores modelClass and always returns a
         * ProfilePinViewModel holding the given id and service.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ProfilePinViewModel(profileId, profileAuthorizationService) as T
        }
    }
}
