/*
 * Pairs a profile's numeric id with its name.
 */
package io.alnelio.android.core.common.domain.dto

data class ProfileDescription(
    val profileId: Long,
    val profileName: String
)
