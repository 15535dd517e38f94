/*
 * A closed set of screens the online login can be in; the fragment handles each of the five states
 * in a single when over uiState.
 */
package io.alnelio.android.core.swiftlogin.ui.onlinelogin

import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginProfile

internal sealed class SwiftOnlineLoginUiState {
    data class SelectProfileForLogin(val eligibleProfiles: List<SwiftLoginProfile>) : SwiftOnlineLoginUiState()
    internal data class EnterProfilePin(val profileId: Long, val profileName: String) : SwiftOnlineLoginUiState()
    object IncorrectPinEntered: SwiftOnlineLoginUiState()
    object Success : SwiftOnlineLoginUiState()
    object Failed : SwiftOnlineLoginUiState()
}
