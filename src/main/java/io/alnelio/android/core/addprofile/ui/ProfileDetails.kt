/*
 * Immutable value carrying the five string fields of a profile being registered.
 */
package io.alnelio.android.core.addprofile.ui

data class ProfileDetails(
    val userFullName: String,
    val organizationId: String,
    val userPersonalEmail: String,
    val userCorporateEmail: String,
    val userPhone: String
)
