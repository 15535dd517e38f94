/*
 * Sealed states of a profile: loading, failed to load, deleted, or loaded with its Profile.
 */
package io.alnelio.android.core.profiledetail

sealed class ProfileState {
    object Loading : ProfileState()
    object LoadingFailed : ProfileState()
    object Deleted : ProfileState()
    data class Loaded(
        val profile: Profile
    ) : ProfileState()
}
