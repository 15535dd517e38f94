package io.alnelio.vr5

/**
 * What the home screen shows: the empty state, or the list of registered profiles.
 */
sealed class HomeScreenUiState {
    object NoProfile : HomeScreenUiState()
    data class Profiles(val profiles: List<Profile>) : HomeScreenUiState()
}
