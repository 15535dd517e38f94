/*
 * Holds a user's full name, organization id, two emails and phone as plain strings.
 */
package io.alnelio.android.core.profileregistration

data class ProfileDetails(
        val userFullName: String,
        val organizationId: String,
        val userPersonalEmail: String,
        val userCorporateEmail: String,
        val userPhone: String
)
