package io.alnelio.android.core.viewprofile.ui

/**
 * Sealed class that represents the possible UI states related to profile details
 */
internal sealed class ViewProfileUiState {
    /*
     * Profile has been loaded correctly
     */
    object ProfileLoaded : ViewProfileUiState()
    /*
     * Loading profile
     */
    object LoadingProfile : ViewProfileUiState()
    /*
     * Error while loading profile
     */
    object ProfileLoadingFailed : ViewProfileUiState()
}
