/*
 * Outcome of a profile PIN check: success, or a PIN error message.
 */
package io.alnelio.android.core.profileauthorization

sealed class ProfileAuthorizationStatus {

    object Success : ProfileAuthorizationStatus()

    data class PinError(val errorMessage: String) : ProfileAuthorizationStatus()
}
