/*
 * Groups a profile's id, user id, organization id and seed string.
 */
package io.alnelio.android.core.storage.db.model

data class ProfileWithSeed (
    val id: Long,
    val userId: String,
    val organizationId: String,
    val seed: String,
)
