/*
 * Pairs a user id string with an on-screen code string.
 */
package io.alnelio.android.core.model

data class AddProfileResult(
    val userId: String,
    val onscreenCode: String
)
