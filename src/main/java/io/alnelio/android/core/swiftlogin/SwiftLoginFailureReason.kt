/*
 * Lists why a swift login can fail. Invalid data keeps the rejected input, and Other keeps a
 * free-text message.
 */
package io.alnelio.android.core.swiftlogin

sealed class SwiftLoginFailureReason {
    data class InvalidLoginData(val data: String) : SwiftLoginFailureReason()
    object NoProfileFound : SwiftLoginFailureReason()
    object IOError : SwiftLoginFailureReason()
    data class Other(val message: String) : SwiftLoginFailureReason()
}
