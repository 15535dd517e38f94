/*
 * Holds the user id and on-screen code read from a profile registration response.
 */
package io.alnelio.android.core.addprofile.adapter.model

internal data class RegisterProfileResponsePayload(
    val userId: String,
    val onscreenCode: String
)
