/*
 * Same six profile fields as Profile, leaving out seed and pin.
 */
package io.alnelio.android.core.storage.db.model

data class ProfileDbModel(val id: Long, val name: String, val organizationId: String, val organizationName: String, val userId: String, val userFullName: String)
