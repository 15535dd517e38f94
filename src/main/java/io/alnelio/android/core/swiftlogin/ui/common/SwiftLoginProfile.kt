/*
 * Holds a profile's numeric id and the display name shown in the list.
 */
package io.alnelio.android.core.swiftlogin.ui.common

data class SwiftLoginProfile(
    val id: Long,
    val name: String,
)
