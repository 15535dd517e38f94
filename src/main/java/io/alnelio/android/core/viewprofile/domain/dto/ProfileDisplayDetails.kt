/*
 * Holds the profile fields returned inside a successful view-profile result.
 */
package io.alnelio.android.core.viewprofile.domain.dto

data class ProfileDisplayDetails(
    val id: Long,
    val name: String,
    val organizationName: String,
    val userFullName: String
)
