/*
 * Profile fields without seed or pin, keyed by a numeric id.
 */
package io.alnelio.android.core.storage.db.model

data class Profile(val id: Long, val name: String, val organizationId: String, val organizationName: String, val userId: String, val userFullName: String)
