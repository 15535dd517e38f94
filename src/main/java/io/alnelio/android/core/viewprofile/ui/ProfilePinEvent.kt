package io.alnelio.android.core.viewprofile.ui

/**
 * Sealed class that represents the possible events related to profile PIN
 */
internal sealed class ProfilePinEvent {
    /*
     * The user must enter profile PIN
     */
    data class RequestProfilePin(val profileId: Long, val profileName: String) : ProfilePinEvent()
    /*
     * Wrong profile PIN entered
     */
    object WrongPinEntered : ProfilePinEvent()
    /*
     * The profile PIN request must be closed
     */
    object CloseProfilePin : ProfilePinEvent()
}
