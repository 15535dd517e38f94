/*
 * Drives a login flow from a raw login string to a final state published through loginState.
 * initiateLogin parses the string and looks up stored profiles for the parsed organization id. It
 * then fails, logs in directly with the only profile, or asks the UI to pick one, which comes back
 * through onLoginProfileSelected. doSwiftLogin starts the online or offline task matching the
 * parsed data's subtype; the task's listener moves the state to EnterProfilePin, and after
 * onProfileAuthorized continues the task, to Success or Failure. The lateinit fields carry the
 * parsed data and chosen profile between these calls, so initiateLogin must succeed first.
 */
package io.alnelio.android.core.swiftlogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.swiftlogin.offline.SwiftOfflineLoginTask
import io.alnelio.android.core.swiftlogin.online.SwiftOnlineLoginTask
import io.alnelio.android.core.swiftlogin.parser.SwiftLoginDataParser
import io.alnelio.android.core.common.util.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("PropertyName")
class SwiftLoginViewModel(
    private val profileStorage: ProfileStorage,
    private val loginDataParser: SwiftLoginDataParser,
    private val swiftOnlineLoginTask: SwiftOnlineLoginTask,
    private val swiftOfflineLoginTask: SwiftOfflineLoginTask
) : ViewModel() {

    /**
     * Set only after a successful parse in initiateLogin; onLoginProfileSelected and
     * onProfileAuthorized read it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var swiftLoginData: SwiftLoginData
    /**
     * Assigned before every doSwiftLogin call because the task listeners read this field, not
     * their loginProfile parameter, when building EnterProfilePin.
     */
    private lateinit var swiftLoginProfile: Profile

    private val _messageEvent = MutableLiveData<Event<String>>()
    val messageEvent: LiveData<Event<String>>
        get() = _messageEvent

    private val _dataLoadingStatus = MutableLiveData<Boolean>()
    val dataLoadingStatus: LiveData<Boolean>
        get() = _dataLoadingStatus

    private val _loginState = MutableLiveData<SwiftLoginState>()
    val loginState: LiveData<SwiftLoginState>
        get() = _loginState

    /**
     * Returns the launched Job. The state is first ProcessingLoginData, then ends as Failure,
     * LoggingIn through doSwiftLogin, or SelectLoginProfile.
     */
    internal fun initiateLogin(loginData: String) = viewModelScope.launch {
        _loginState.value = SwiftLoginState.ProcessingLoginData
        val parsedData = loginDataParser.parse(loginData)
        if (parsedData == null) {
            _loginState.value =
                SwiftLoginState.Failure(SwiftLoginFailureReason.InvalidLoginData(loginData))
            return@launch
        }
        swiftLoginData = parsedData

        val organizationId = parsedData.organizationId
        val storageProfiles = profileStorage.getByOrganizationId(organizationId)
        // A null result is treated as a storage read failure, kept apart from an empty list, which
        // means no profile exists for this organization.
        if (storageProfiles == null) {
            _loginState.value = SwiftLoginState.Failure(SwiftLoginFailureReason.IOError)
            return@launch
        }
        if (storageProfiles.isEmpty()) {
            val reason = SwiftLoginFailureReason.NoProfileFound
            _loginState.value = SwiftLoginState.Failure(reason)
            return@launch
        }

        // With exactly one stored profile the selection step is skipped; with two or more, the UI
        // receives the converted list and must call onLoginProfileSelected.
        if (storageProfiles.size == 1) {
            swiftLoginProfile = toUiModel(storageProfiles[0])
            doSwiftLogin(swiftLoginProfile, swiftLoginData)
            return@launch
        }
        val profiles = convertToViewModelProfileList(storageProfiles)
        _loginState.value = SwiftLoginState.SelectLoginProfile(profiles)
    }

    /* a profile was selected from the list of profiles */
    internal fun onLoginProfileSelected(profile: Profile) {
        // Stored before the login starts so the listener's onDataLoaded can pass this profile to
        // EnterProfilePin.
        swiftLoginProfile = profile
        doSwiftLogin(profile, swiftLoginData)
    }

    /* the selected profile was unlocked */
    internal fun onProfileAuthorized() {
        viewModelScope.launch {
            // set login state
            _loginState.value = SwiftLoginState.LoggingIn

            // Both this branch and doSwiftLogin choose by the subtype of swiftLoginData, so the
            // task continued here is the one started earlier.
            when (swiftLoginData) {
                // Continue online login
                is SwiftLoginData.OnlineLoginData -> swiftOnlineLoginTask.onDataUnlocked()

                // Continue offline login
                is SwiftLoginData.OfflineLoginData -> swiftOfflineLoginTask.onDataUnlocked()
            }
        }
    }

    /* unlocking the selected profile was cancelled */
    internal fun onProfileAuthorizationCancelled() {
        // Only publishes the state; nothing here tells a running login task to stop.
        _loginState.value = SwiftLoginState.LoginCancelled
    }

    // starts the online or offline login for the chosen profile
    private fun doSwiftLogin(loginProfile: Profile, loginData: SwiftLoginData) {
        // set login state now
        _loginState.value = SwiftLoginState.LoggingIn

        when (loginData) {
            is SwiftLoginData.OnlineLoginData -> doSwiftOnlineLogin(loginProfile, loginData)
            is SwiftLoginData.OfflineLoginData -> doSwiftOfflineLogin(loginProfile, loginData)
        }
    }

    private fun doSwiftOfflineLogin(
        loginProfile: Profile,
        offlineLoginData: SwiftLoginData.OfflineLoginData
    ) {
        viewModelScope.launch {
            val params = SwiftOfflineLoginTask.Params(loginProfile.id, offlineLoginData)

            // Offline success delivers a loginCode, wrapped into SwiftLoginType.OfflineLogin; the
            // online listener's success carries no value.
            val swiftOfflineLoginListener = object : SwiftOfflineLoginTask.SwiftOfflineLoginListener {
                override fun onLoginSuccess(loginCode: String) {
                    _loginState.value = SwiftLoginState.Success(SwiftLoginType.OfflineLogin(loginCode))
                }

                override fun onLoginFailure(message: String) {
                    _loginState.value =
                        SwiftLoginState.Failure(SwiftLoginFailureReason.Other(message))
                }

                // The flow pauses here until the UI unlocks the profile and calls
                // onProfileAuthorized.
                override fun onDataLoaded() {
                    _loginState.value =
                        SwiftLoginState.EnterProfilePin(swiftLoginProfile)
                }
            }

            swiftOfflineLoginTask.start(params, swiftOfflineLoginListener)
        }
    }

    private fun doSwiftOnlineLogin(
        loginProfile: Profile,
        onlineLoginData: SwiftLoginData.OnlineLoginData
    ) {
        viewModelScope.launch {
            val params = SwiftOnlineLoginTask.Params(loginProfile.id, onlineLoginData)

            val swiftOnlineLoginListener = object : SwiftOnlineLoginTask.SwiftOnlineLoginListener {
                override fun onLoginSuccess() {
                    _loginState.value = SwiftLoginState.Success(SwiftLoginType.OnlineLogin)
                }

                override fun onLoginFailure(message: String) {
                    _loginState.value =
                        SwiftLoginState.Failure(SwiftLoginFailureReason.Other(message))
                }

                override fun onDataLoaded() {
                    _loginState.value =
                        SwiftLoginState.EnterProfilePin(swiftLoginProfile)
                }
            }

            swiftOnlineLoginTask.start(params, swiftOnlineLoginListener)
        }
    }

    /**
     * Mapping runs on Dispatchers.Default and withContext resumes on the caller's context, so
     * initiateLogin sets the next state back on the main thread.
     */
    private suspend fun convertToViewModelProfileList(storageProfiles: List<ProfileStorage.Profile>): List<Profile> {
        return withContext(Dispatchers.Default) {
            storageProfiles.map { toUiModel(it) }
        }
    }

    class Factory(
        private val profileStorage: ProfileStorage,
        private val swiftLoginDataParser: SwiftLoginDataParser,
        private val swiftOnlineLoginTask: SwiftOnlineLoginTask,
        private val swiftOfflineLoginTask: SwiftOfflineLoginTask
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds a SwiftLoginViewModel from the four held dependencies whatever modelClass is
            // requested, cast to T.
            return SwiftLoginViewModel(
                profileStorage,
                swiftLoginDataParser,
                swiftOnlineLoginTask,
                swiftOfflineLoginTask
            ) as T
        }
    }

    companion object {
        /**
         * Copies the five fields one to one into the UI Profile; it uses no instance state, so the
         * companion can hold it.
         */
        private fun toUiModel(storageProfile: ProfileStorage.Profile): Profile {
            return Profile(
                id = storageProfile.id,
                name = storageProfile.name,
                organizationId = storageProfile.organizationId,
                organizationName = storageProfile.organizationName,
                userId = storageProfile.userId
            )
        }
    }
}
