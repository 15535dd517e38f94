/*
 * Two login kinds: a plain online one and an offline one carrying a code.
 */
package io.alnelio.android.core.swiftlogin

sealed class SwiftLoginType {
    object OnlineLogin : SwiftLoginType()
    data class OfflineLogin(val loginCode: String) : SwiftLoginType()
}
