/*
 * Sealed set of login flow states; the data-carrying cases hold a profile list, a selected
 * profile, the login type reached or a failure reason.
 */
package io.alnelio.android.core.swiftlogin

sealed class SwiftLoginState {
    object ProcessingLoginData : SwiftLoginState()
    data class SelectLoginProfile(val profileList: List<Profile>) : SwiftLoginState()
    object LoggingIn : SwiftLoginState()
    data class EnterProfilePin(val profile: Profile) : SwiftLoginState()
    data class Success(val loginType: SwiftLoginType) : SwiftLoginState()
    data class Failure(val reason: SwiftLoginFailureReason) : SwiftLoginState()
    object LoginCancelled : SwiftLoginState()
}
