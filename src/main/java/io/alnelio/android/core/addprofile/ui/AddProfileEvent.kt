/*
 * Closed set of add-profile events, each a data-less singleton object.
 */
package io.alnelio.android.core.addprofile.ui

sealed class AddProfileEvent {
    object VerifyProfile : AddProfileEvent()
    object SaveProfile : AddProfileEvent()
    object ProfileSaved : AddProfileEvent()
    object Abort : AddProfileEvent()
}
