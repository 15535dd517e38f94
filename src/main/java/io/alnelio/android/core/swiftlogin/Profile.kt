/*
 * Links a user id to an organization's id and name under a display name; id defaults to 0.
 */
package io.alnelio.android.core.swiftlogin

data class Profile(
    val id: Long = 0,
    val name: String,
    val organizationId: String,
    val organizationName: String,
    val userId: String
)
