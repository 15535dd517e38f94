/*
 * Runs the offline login screen. When it is created, it asks the eligibility use case for the
 * profiles of the token's organization, then moves the UI state to profile selection, PIN entry or
 * failure. The chosen profile is kept in selectedProfileForLogin. Each PIN entered is sent, with
 * the token converted to its domain form, to the offline login use case, and the result becomes
 * success, incorrect PIN or failure. Both calls run in viewModelScope with processing set to true
 * around the suspend call, and failures also post a message through userMessage.
 */
package io.alnelio.android.core.swiftlogin.ui.offlinelogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.alnelio.android.core.common.util.Event
import io.alnelio.android.core.swiftlogin.domain.SwiftLoginToken
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.GetProfilesEligibleForCurrentOfflineLogin
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.GetProfilesEligibleForCurrentOfflineLogin.GetProfilesRequest
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult.Error
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult.NoProfileFound
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.GetProfilesEligibleForCurrentOfflineLogin.GetProfilesResult.Success
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.SwiftOfflineLogin
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.SwiftOfflineLogin.SwiftOfflineLoginRequest
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.SwiftOfflineLogin.SwiftOfflineLoginResult
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.SwiftOfflineLogin.SwiftOfflineLoginResult.FailedToDecryptChallenge
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.SwiftOfflineLogin.SwiftOfflineLoginResult.PinIsIncorrect
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginProfile
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginUiToken
import kotlinx.coroutines.launch

internal class SwiftOfflineLoginViewModel(
    private val swiftOfflineLoginToken: SwiftLoginUiToken.SwiftOfflineLoginUiToken,
    private val getProfilesEligibleForCurrentOfflineLogin: GetProfilesEligibleForCurrentOfflineLogin,
    private val swiftOfflineLogin: SwiftOfflineLogin
) : ViewModel() {

    companion object {
        private fun toSwiftLoginProfile(profile: GetProfilesResult.Success.ProfileEligibleForOfflineLogin) =
            SwiftLoginProfile(profile.id, profile.name)

        /**
         * Maps the UI token to the domain token field by field, keeping organization id, challenge
         * and ephemeral public key in the order the domain constructor takes them; the login
         * request accepts only the domain type.
         */
        private fun toDomainModel(token: SwiftLoginUiToken.SwiftOfflineLoginUiToken): SwiftLoginToken.SwiftOfflineLoginToken =
            SwiftLoginToken.SwiftOfflineLoginToken(
                token.organizationId,
                token.challenge,
                token.ephemeralPublicKey
            )
    }

    /**
     * Stays null until onProfileForLoginSelected runs, either from the user's choice or
     * automatically when exactly one profile is eligible; while it is null, entered PINs are
     * dropped.
     */
    private var selectedProfileForLogin: SwiftLoginProfile? = null

    private val _processing: MutableLiveData<Boolean> = MutableLiveData()
    val processing: LiveData<Boolean> = _processing

    /**
     * Each failure posts a new Event wrapping the text to show, alongside the Failed or
     * IncorrectPinEntered state.
     */
    private val _userMessage: MutableLiveData<Event<String>> = MutableLiveData()
    val userMessage: LiveData<Event<String>> = _userMessage

    private val _uiState: MutableLiveData<SwiftOfflineLoginUiState> = MutableLiveData()
    val uiState: LiveData<SwiftOfflineLoginUiState> = _uiState

    /**
     * Loading starts as soon as the ViewModel is constructed, so the token passed through the
     * factory must already carry the organization id.
     */
    init {
        loadProfilesEligibleForCurrentLogin(swiftOfflineLoginToken.organizationId)
    }

    /**
     * Shared by the user's pick and the single-profile shortcut in
     * loadProfilesEligibleForCurrentLogin, so both paths reach EnterProfilePin the same way.
     */
    fun onProfileForLoginSelected(swiftLoginProfile: SwiftLoginProfile) {
        selectedProfileForLogin = swiftLoginProfile

        _uiState.value =
            SwiftOfflineLoginUiState.EnterProfilePin(swiftLoginProfile.id, swiftLoginProfile.name)
    }

    fun onProfilePinEntered(pin: String) {
        // The selected profile is not cleared after IncorrectPinEntered, so a retry only needs a
        // new PIN; the token is converted again on every attempt.
        selectedProfileForLogin?.let {
            doSwiftOfflineLogin(it.id, pin, toDomainModel(swiftOfflineLoginToken))
        }
    }

    private fun loadProfilesEligibleForCurrentLogin(organizationId: String) {
        // viewModelScope runs on the main dispatcher, which is why the LiveData values below can
        // be assigned directly rather than posted.
        viewModelScope.launch {
            _processing.value = true
            val result = getProfilesEligibleForCurrentOfflineLogin(
                GetProfilesRequest(
                    organizationId
                )
            )
            // Cleared before branching, so the spinner stops whatever the result is.
            _processing.value = false

            if (result is Success) {
                // Example: two eligible profiles give SelectProfileForLogin listing both, while
                // one profile skips the list and goes straight to PIN entry.
                if (result.profiles.size > 1) {
                    _uiState.value =
                        SwiftOfflineLoginUiState.SelectProfileForLogin(
                            result.profiles.map { toSwiftLoginProfile(it) }
                        )
                } else {
                    // A single eligible profile is selected without asking the user
                    onProfileForLoginSelected(toSwiftLoginProfile(result.profiles[0]))
                }
            } else if (result == NoProfileFound) {
                _userMessage.value = Event("No profiles found")
                _uiState.value = SwiftOfflineLoginUiState.Failed
            } else if (result is Error) {
                _userMessage.value = Event(result.message)
                _uiState.value = SwiftOfflineLoginUiState.Failed
            }
        }
    }

    private fun doSwiftOfflineLogin(
        profileId: Long,
        profilePin: String,
        swiftOfflineLoginToken: SwiftLoginToken.SwiftOfflineLoginToken
    ) {
        viewModelScope.launch {
            _processing.value = true
            val result = swiftOfflineLogin(
                SwiftOfflineLoginRequest(
                    profileId,
                    profilePin,
                    swiftOfflineLoginToken
                )
            )
            _processing.value = false

            // The first three outcomes are matched by type or equality in turn; only Success
            // carries data forward into the UI state.
            if (result is SwiftOfflineLoginResult.Success) {
                _uiState.value = SwiftOfflineLoginUiState.Success(result.loginCode)
            } else if (result == PinIsIncorrect) {
                // A wrong PIN keeps the user on the PIN step with the same profile, unlike a
                // decrypt failure or an error, which both end in Failed.
                _userMessage.value = Event("Incorrect PIN")
                _uiState.value = SwiftOfflineLoginUiState.IncorrectPinEntered
            } else if (result == FailedToDecryptChallenge) {
                _userMessage.value = Event("Failed to decrypt challenge")
                _uiState.value = SwiftOfflineLoginUiState.Failed
            } else if (result is SwiftOfflineLoginResult.Error) {
                _userMessage.value = Event(result.message)
                _uiState.value = SwiftOfflineLoginUiState.Failed
            }
        }
    }

    internal class Factory(
        private val swiftOfflineLoginToken: SwiftLoginUiToken.SwiftOfflineLoginUiToken,
        private val getProfilesEligibleForCurrentOfflineLogin: GetProfilesEligibleForCurrentOfflineLogin,
        private val swiftOfflineLogin: SwiftOfflineLogin
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a SwiftOfflineLoginViewModel from the three
         * dependencies this factory was given.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SwiftOfflineLoginViewModel(
                swiftOfflineLoginToken,
                getProfilesEligibleForCurrentOfflineLogin,
                swiftOfflineLogin
            ) as T
        }
    }
}
