/*
 * Holds one online login profile: numeric id, organization, user and name.
 */
package io.alnelio.android.core.swiftlogin.domain.onlinelogin.dto

data class OnlineLoginProfile(
    val id: Long,
    val organizationId: String,
    val userId: String,
    val name: String
)
