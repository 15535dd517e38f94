/*
 * Carries the same two fields as AddProfileResult: user id and code.
 */
package io.alnelio.android.core.model

data class AddedProfileData(
    val userId: String,
    val onscreenCode: String
)
