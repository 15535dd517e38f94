/*
 * Seed with the user and organization ids of one profile id.
 */
package io.alnelio.android.core.storage.db.model

data class ProfileSeedDbModel(val id: Long, val userId: String, val organizationId: String, val seed: String)
