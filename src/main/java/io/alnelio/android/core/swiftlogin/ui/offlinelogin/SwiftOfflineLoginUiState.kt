/*
 * Lists the offline login screen states: picking among eligible profiles, entering the chosen
 * profile's PIN, a wrong-PIN state, success carrying the login code, and failure.
 */
package io.alnelio.android.core.swiftlogin.ui.offlinelogin

import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginProfile

internal sealed class SwiftOfflineLoginUiState {
    data class SelectProfileForLogin(val eligibleProfiles: List<SwiftLoginProfile>) :
        SwiftOfflineLoginUiState()

    data class EnterProfilePin(val profileId: Long, val profileName: String) :
        SwiftOfflineLoginUiState()

    object IncorrectPinEntered : SwiftOfflineLoginUiState()
    data class Success(val loginCode: String) : SwiftOfflineLoginUiState()
    object Failed : SwiftOfflineLoginUiState()
}
