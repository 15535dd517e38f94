package io.alnelio.android.core.storage.db.profile.dto

/**
 * Id and name of a profile.
 */
data class ProfileIdAndName(
    val id: Long,
    val name: String
)
