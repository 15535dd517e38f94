/*
 * Holds one profile's id and name, plus its organization and user details.
 */
package io.alnelio.android.core.profiledetail

data class Profile(
    val id: Long,
    val name: String,
    val organizationId: String,
    val organizationName: String,
    val userFullName: String,
)
