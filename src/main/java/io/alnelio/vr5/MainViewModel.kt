/*
 * Keeps the home screen's state as LiveData and loads the registered profiles from AlneLio when
 * the view model is created and on each loadRegisteredProfiles call. A nested callback maps each
 * PIDProfile to a Profile and publishes both the list and a HomeScreenUiState, clearing the
 * loading flag first. Button handlers called from the fragments only post Event values, which the
 * activity turns into navigation. Each mutable LiveData is private, with a read-only LiveData
 * exposed beside it.
 */
package io.alnelio.vr5

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.alnelio.android.core.PIDProfile
import io.alnelio.android.core.AlneLio
import io.alnelio.android.core.addprofile.AddProfileMode
import io.alnelio.android.core.common.util.Event
import kotlinx.coroutines.launch

class MainViewModel(
    private val alneLio: AlneLio
) : ViewModel() {

    private val _userMessage: MutableLiveData<Event<String>> = MutableLiveData()
    val userMessage: LiveData<Event<String>> = _userMessage

    private val _dataLoadingStatus: MutableLiveData<Boolean> = MutableLiveData()
    val dataLoadingStatus: LiveData<Boolean> = _dataLoadingStatus

    private val _addProfileEvent: MutableLiveData<Event<AddProfileMode>> = MutableLiveData()
    val addProfileEvent: LiveData<Event<AddProfileMode>> = _addProfileEvent

    private val _openProfileEvent: MutableLiveData<Event<Long>> = MutableLiveData()
    val openProfileEvent: LiveData<Event<Long>> = _openProfileEvent

    private val _uiState: MutableLiveData<HomeScreenUiState> = MutableLiveData()
    val uiState: LiveData<HomeScreenUiState> = _uiState

    private val _profiles: MutableLiveData<List<Profile>> = MutableLiveData()
    val profiles: LiveData<List<Profile>> = _profiles

    private val _startSwiftLoginEvent: MutableLiveData<Event<Unit>> = MutableLiveData()
    val startSwiftLoginEvent: LiveData<Event<Unit>> = _startSwiftLoginEvent

    private val testProfileList: List<Profile> = listOf(
        Profile(0L, "AlneLio"),
        Profile(1L, "Microsoft"),
        Profile(2L, "Phonpe"),
        Profile(3L, "Gojek"),
        Profile(4L, "Grab"),
        Profile(5L, "Uber")
    )

    /**
     * Loading starts as soon as the view model is built, before any observer is attached.
     */
    init {
        loadRegisteredProfiles()
    }

    companion object {
        private fun PIDProfile.toViewModel(): Profile = Profile(id = this.id, name = this.name)
    }

    /**
     * A nested class can write the view model's private LiveData fields. A fresh instance is made
     * for each load.
     */
    private class RegisteredProfilesCallback(
        private val mainViewModel: MainViewModel
    ) : AlneLio.PIDResultCallback<List<PIDProfile>> {
        /**
         * The loading flag is cleared before the outcome is published. A null or empty result sets
         * NoProfile and empties profiles.
         */
        override fun onSuccess(result: List<PIDProfile>) {
            mainViewModel._dataLoadingStatus.value = false
            if (result.isNullOrEmpty()) {
                mainViewModel._profiles.value = mutableListOf()
                mainViewModel._uiState.value = HomeScreenUiState.NoProfile
            } else {
                // Order is kept: PIDProfiles with ids 7 and 9 become Profile(7, ...) and
                // Profile(9, ...), and uiState wraps the same list object.
                val list = result.map { pidProfile -> pidProfile.toViewModel() }
                mainViewModel._profiles.value = list
                mainViewModel._uiState.value = HomeScreenUiState.Profiles(list)
            }
        }

        /**
         * A null message is printed as "null" in the text.
         */
        override fun onError(e: Exception) {
            mainViewModel._dataLoadingStatus.value = false
            mainViewModel._userMessage.value =
                Event("Cannot load registered profiles. ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    fun loadRegisteredProfiles() {
        // viewModelScope runs on the main thread, where LiveData.value may be set. The flag goes
        // true before the request, and only the callback clears it.
        viewModelScope.launch {
            _dataLoadingStatus.value = true
            alneLio.getRegisteredProfiles(
                RegisteredProfilesCallback(mainViewModel = this@MainViewModel)
            )
        }
    }

    fun addProfileByScanningQrCode() {
        // The activity forwards this mode to AddProfileActivity.
        _addProfileEvent.value = Event(AddProfileMode.QR_SCAN)
    }

    fun addProfileManually() {
        _addProfileEvent.value = Event(AddProfileMode.MANUAL)
    }

    fun openProfile(profileId: Long) {
        _openProfileEvent.value = Event(profileId)
    }

    fun onSwiftLoginButtonClicked() {
        // Unit carries no data, so the event is only a signal.
        _startSwiftLoginEvent.value = Event(Unit)
    }

    class Factory(private val alneLio: AlneLio) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a MainViewModel whatever class is asked for, so the cast holds only for
            // MainViewModel requests.
            return MainViewModel(alneLio = alneLio) as T
        }
    }

}
