/*
 * Drives a login flow that loads the profiles eligible for an online login token, then takes a PIN
 * for one chosen profile and submits it. Loading starts as soon as the view model is created. If
 * more than one profile comes back, a selection state is shown; otherwise the single profile is
 * chosen directly. The chosen profile is kept in a field so the later PIN entry knows which
 * profile to log in. Both background steps toggle a shared processing flag around their suspend
 * call and report outcomes through a UI state plus one-off user messages wrapped in Event.
 */
package io.alnelio.android.core.swiftlogin.ui.onlinelogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.alnelio.android.core.common.util.Event
import io.alnelio.android.core.swiftlogin.domain.SwiftLoginToken
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.GetProfilesEligibleForCurrentOnlineLogin
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.SwiftOnlineLogin
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginProfile
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginUiToken
import kotlinx.coroutines.launch

internal class SwiftOnlineLoginViewModel(
    private val swiftOnlineLoginToken: SwiftLoginUiToken.SwiftOnlineLoginUiToken,
    private val getProfilesEligibleForCurrentOnlineLogin: GetProfilesEligibleForCurrentOnlineLogin,
    private val swiftOnlineLogin: SwiftOnlineLogin
) : ViewModel() {

    /**
     * Set only by onProfileForLoginSelected; while it is null, onProfilePinEntered does nothing,
     * so a PIN entered before any profile is chosen is dropped.
     */
    private var selectedProfileForLogin: SwiftLoginProfile? = null

    private val _processing = MutableLiveData<Boolean>()
    val processing: LiveData<Boolean>
        get() = _processing

    /**
     * Messages are wrapped in Event so an observer can handle each one as a one-off notice, apart
     * from the lasting uiState.
     */
    private val _userMessage = MutableLiveData<Event<String>>()
    val userMessage: LiveData<Event<String>>
        get() = _userMessage

    private val _uiState = MutableLiveData<SwiftOnlineLoginUiState>()
    val uiState: LiveData<SwiftOnlineLoginUiState>
        get() = _uiState

    /**
     * Loading begins at construction; observers that attach later still receive the latest
     * LiveData values.
     */
    init {
        loadProfilesEligibleForCurrentLogin(
            swiftOnlineLoginToken.organizationId,
            swiftOnlineLoginToken.requiredDatasetsIds
        )
    }

    fun onProfileForLoginSelected(swiftLoginProfile: SwiftLoginProfile) {
        selectedProfileForLogin = swiftLoginProfile
        selectedProfileForLogin?.let {
            _uiState.value = SwiftOnlineLoginUiState.EnterProfilePin(it.id, it.name)
        }
    }

    fun onProfilePinEntered(pin: String) {
        selectedProfileForLogin?.let {
            // The UI token is converted to its domain form on every submit, and a retry after
            // IncorrectPinEntered reuses the same selected profile.
            doSwiftOnlineLogin(
                profileId = it.id,
                profilePin = pin,
                swiftOnlineLoginToken.toDomainModel()
            )
        }
    }

    private fun loadProfilesEligibleForCurrentLogin(
        organizationId: String,
        requiredDatasetsIds: List<String>
    ) {
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so setting value directly is allowed; the
            // flag is cleared before the result is mapped, so processing is already false when
            // uiState changes.
            _processing.value = true
            val profilesEligibleForLoginResult =
                getProfilesEligibleForCurrentOnlineLogin(
                    GetProfilesEligibleForCurrentOnlineLogin.GetProfilesRequest(
                        organizationId,
                        requiredDatasetsIds
                    )
                )
            _processing.value = false

            when (profilesEligibleForLoginResult) {
                is GetProfilesEligibleForCurrentOnlineLogin.GetProfilesResult.Success -> {
                    // Example: two profiles lead to SelectProfileForLogin listing both, while
                    // exactly one skips selection and goes straight to EnterProfilePin with that
                    // profile's id and name.
                    if (profilesEligibleForLoginResult.profiles.size > 1) {
                        val profilesToShowInUi =
                            profilesEligibleForLoginResult.profiles.map {
                                it.toSwiftLoginProfile()
                            }
                        _uiState.value =
                            SwiftOnlineLoginUiState.SelectProfileForLogin(profilesToShowInUi)
                    } else {
                        // No need to select the profile if there is only one profile to log in
                        onProfileForLoginSelected(
                            profilesEligibleForLoginResult.profiles[0].toSwiftLoginProfile()
                        )
                    }
                }
                is GetProfilesEligibleForCurrentOnlineLogin.GetProfilesResult.Error -> {
                    _userMessage.value = Event(profilesEligibleForLoginResult.message)
                    _uiState.value = SwiftOnlineLoginUiState.Failed
                }
                // This result carries no payload, so it is matched as an object rather than with
                // is.
                GetProfilesEligibleForCurrentOnlineLogin.GetProfilesResult.NoProfileFound -> {
                    _userMessage.value = Event("No profiles found")
                    _uiState.value = SwiftOnlineLoginUiState.Failed
                }
            }
        }
    }

    private fun doSwiftOnlineLogin(
        profileId: Long,
        profilePin: String,
        swiftOnlineLoginToken: SwiftLoginToken.SwiftOnlineLoginToken
    ) {
        viewModelScope.launch {
            _processing.value = true
            val result = swiftOnlineLogin(
                SwiftOnlineLogin.SwiftOnlineLoginRequest(
                    profileId,
                    profilePin,
                    swiftOnlineLoginToken
                )
            )

            // Cleared before branching, so a Failed or IncorrectPinEntered state never arrives
            // while processing still reads true.
            _processing.value = false

            when (result) {
                SwiftOnlineLogin.SwiftOnlineLoginResult.Success -> {
                    _uiState.value = SwiftOnlineLoginUiState.Success
                }
                is SwiftOnlineLogin.SwiftOnlineLoginResult.Error -> {
                    _userMessage.value = Event(result.message)
                    _uiState.value = SwiftOnlineLoginUiState.Failed
                }
                // This branch sets its own state instead of Failed, so the screen can ask for the
                // PIN again while selectedProfileForLogin stays set.
                SwiftOnlineLogin.SwiftOnlineLoginResult.PinIsIncorrect -> {
                    _userMessage.value = Event("Incorrect PIN")
                    _uiState.value = SwiftOnlineLoginUiState.IncorrectPinEntered
                }
            }
        }
    }

    /**
     * Passes its three constructor arguments straight into a new view model on each create call,
     * whatever modelClass is requested.
     */
    class Factory(
        private val swiftOnlineLoginToken: SwiftLoginUiToken.SwiftOnlineLoginUiToken,
        private val getProfilesEligibleForCurrentOnlineLogin: GetProfilesEligibleForCurrentOnlineLogin,
        private val swiftOnlineLogin: SwiftOnlineLogin
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SwiftOnlineLoginViewModel(
                swiftOnlineLoginToken,
                getProfilesEligibleForCurrentOnlineLogin,
                swiftOnlineLogin
            ) as T
        }
    }

    private companion object {

        /**
         * Keeps only the id and name of a domain profile, which are what the selection and PIN
         * states show and what the login request needs.
         */
        private fun GetProfilesEligibleForCurrentOnlineLogin.GetProfilesResult.Success.ProfileEligibleForOnlineLogin.toSwiftLoginProfile() =
            SwiftLoginProfile(id, name)

        /**
         * Copies the organization, authentication and dataset ids into the domain token that the
         * login request carries.
         */
        private fun SwiftLoginUiToken.SwiftOnlineLoginUiToken.toDomainModel() = SwiftLoginToken.SwiftOnlineLoginToken(
            organizationId,
            authenticationId,
            requiredDatasetsIds
        )
    }
}
