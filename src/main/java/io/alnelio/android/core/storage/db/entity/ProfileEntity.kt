/*
 * Holds one stored profile with its organization, user, seed and pin; id defaults to 0.
 */
package io.alnelio.android.core.storage.db.entity

data class ProfileEntity(
    val id: Long = 0,
    val name: String, //(profile name)
    val organizationId: String,
    val organizationName: String,
    val userId: String,
    val userFullName: String,
    val seed: String,
    val pin: String,
)
