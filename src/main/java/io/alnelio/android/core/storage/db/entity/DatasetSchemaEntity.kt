/*
 * Describes a dataset schema by name, type and public identifier, linked to an organization
 * identifier.
 */
package io.alnelio.android.core.storage.db.entity

data class DatasetSchemaEntity(
    val id: Long = 0,
    val name: String,
    val type: String,
    val schema: String,
    val publicId: String,
    val organizationId: String
)
