/*
 * Backs a profile detail screen: on creation it loads one profile by id and, if found, that
 * profile's key pair status, publishing each result through LiveData. The user actions generate a
 * key pair, upload the public key or delete the profile, and each runs in viewModelScope. Each
 * action raises dataLoadingStatus while its task runs, and reports the outcome through
 * messageEvent or profileState. _profilePublicKey is shared state, set whenever a key pair load,
 * generation or upload succeeds.
 */
package io.alnelio.android.core.profiledetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import io.alnelio.android.core.storage.ProfileKeyPairStorage
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.common.util.Event
import io.alnelio.android.core.util.Result

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.Locale

class ProfileDetailsViewModel(
    private val profileId: Long,
    private val profileStorage: ProfileStorage,
    private val profileKeyPairStorage: ProfileKeyPairStorage,
    private val generateProfileKeyPairTask: GenerateProfileKeyPairTask,
    private val uploadProfilePublicKeyTask: UploadProfilePublicKeyTask,
    private val deleteProfileTask: DeleteProfileTask
) : ViewModel() {

    /**
     * Passes its constructor arguments straight through, so the screen can supply the profile id
     * and its collaborators.
     */
    class Factory(
        private val profileId: Long,
        private val profileStorage: ProfileStorage,
        private val profileKeyPairStorage: ProfileKeyPairStorage,
        private val generateProfileKeyPairTask: GenerateProfileKeyPairTask,
        private val uploadProfilePublicKeyTask: UploadProfilePublicKeyTask,
        private val deleteProfileTask: DeleteProfileTask
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and a ProfileDetailsViewModel is always built; the unchecked cast
         * hands it back as whatever T the caller asked for.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ProfileDetailsViewModel(
                profileId,
                profileStorage,
                profileKeyPairStorage,
                generateProfileKeyPairTask,
                uploadProfilePublicKeyTask,
                deleteProfileTask
            ) as T
        }
    }

    /**
     * Stays null until loadProfileKeyPairStatus, generateProfileKeyPair or
     * uploadedProfilePublicKey succeeds.
     */
    private var _profilePublicKey: String? = null
    /**
     * Throws while no key has been stored, so read it only after profileKeyPairStatus has reported
     * a key pair with a true first argument.
     */
    val profilePublicKey: String
        get() = _profilePublicKey
            ?: throw IllegalStateException("Cannot be accessed before generation")

    private val _messageEvent = MutableLiveData<Event<String>>()
    val messageEvent: LiveData<Event<String>> = _messageEvent

    private val _dataLoadingStatus = MutableLiveData<Boolean>()
    val dataLoadingStatus: LiveData<Boolean> = _dataLoadingStatus

    private val _profileState = MutableLiveData<ProfileState>()
    val profileState: LiveData<ProfileState> = _profileState

    private val _profileKeyPairStatus = MutableLiveData<ProfileKeyPairStatus>()
    val profileKeyPairStatus: LiveData<ProfileKeyPairStatus> = _profileKeyPairStatus

    /**
     * Set synchronously, so observers see Loading before the launched load finishes.
     */
    init {
        _profileState.value = ProfileState.Loading

        loadProfile(profileId)
    }

    /**
     * The key pair status is loaded in its own coroutine, which is not awaited, before Loaded is
     * posted.
     */
    private fun loadProfile(profileId: Long) = viewModelScope.launch {
        val loadedProfile = profileStorage.getById(profileId)
        if (loadedProfile != null) {
            loadProfileKeyPairStatus(profileId)
            _profileState.value = ProfileState.Loaded(loadedProfile.toViewModel())
        } else {
            // A null lookup result is the only way to reach LoadingFailed.
            _profileState.value = ProfileState.LoadingFailed
        }
    }

    /**
     * On Failure the status falls back to the default ProfileKeyPairStatus(), and any public key
     * stored earlier is left in place.
     */
    private fun loadProfileKeyPairStatus(profileId: Long) = viewModelScope.launch {
        when (val result = profileKeyPairStorage.getKeyPairStatus(profileId)) {
            is Result.Success -> {
                val pair = result.value
                _profilePublicKey = pair.publicKey
                _profileKeyPairStatus.value =
                    ProfileKeyPairStatus(true, pair.publicKeyUploaded)
            }
            is Result.Failure -> {
                _profileKeyPairStatus.value = ProfileKeyPairStatus()
            }
        }
    }

    /**
     * Success stores the new public key and status and posts a fixed message. Failure posts the
     * task's message and leaves the status unchanged. Either way, the loading flag is cleared at
     * the end.
     */
    fun generateProfileKeyPair() = viewModelScope.launch {
        _dataLoadingStatus.value = true

        when (val result = generateProfileKeyPairTask.execute(profileId)) {
            is Result.Success -> {
                val pair = result.value
                _profilePublicKey = pair.publicKey
                _profileKeyPairStatus.value =
                    ProfileKeyPairStatus(true, pair.publicKeyUploaded)
                _messageEvent.value = Event("Profile keypair generated")
            }
            is Result.Failure -> {
                _messageEvent.value = Event(result.message)
            }
        }

        _dataLoadingStatus.value = false
    }

    /**
     * Same flow as generateProfileKeyPair, but run through the upload task.
     */
    fun uploadedProfilePublicKey() = viewModelScope.launch {
        _dataLoadingStatus.value = true

        when (val result = uploadProfilePublicKeyTask.execute(profileId)) {
            is Result.Success -> {
                val pair = result.value
                _profilePublicKey = pair.publicKey
                _profileKeyPairStatus.value =
                    ProfileKeyPairStatus(true, pair.publicKeyUploaded)
                _messageEvent.value = Event("Profile public key uploaded")
            }
            is Result.Failure -> {
                _messageEvent.value = Event(result.message)
            }
        }

        _dataLoadingStatus.value = false
    }

    fun deleteProfile() = viewModelScope.launch {
        val loadedProfileState = _profileState.value
        // Fails while the state is Loading, LoadingFailed or Deleted. The exception is raised
        // inside the coroutine, not at the caller.
        check(loadedProfileState is ProfileState.Loaded) { "Profile must be loaded before deleting" }

        _dataLoadingStatus.value = true

        // Id and organization both come from the loaded snapshot, not from the profileId
        // constructor argument.
        when (val result = deleteProfileTask.execute(
            loadedProfileState.profile.id,
            loadedProfileState.profile.organizationId
        )) {
            is Result.Success -> {
                // The flag is cleared before Deleted is posted, so observers see loading end
                // first.
                _dataLoadingStatus.value = false
                _profileState.value = ProfileState.Deleted
            }
            is Result.Failure -> {
                _dataLoadingStatus.value = false
                _messageEvent.value = Event(result.message)
            }
        }
    }

    companion object {
        // Capitalizes each space-separated word of the user's full name
        private fun ProfileStorage.Profile.toViewModel() =
            Profile(
                id,
                name,
                organizationId,
                organizationName,
                userFullName.split(" ").joinToString(" ") {
                    // Locale.ENGLISH fixes the case mapping whatever the device locale. For
                    // example, "ada lovelace" becomes "Ada Lovelace", and in "ada  lovelace" the
                    // empty word between the two spaces is kept, so the double space survives.
                    it.capitalize(
                        Locale.ENGLISH
                    )
                }
            )
    }
}
