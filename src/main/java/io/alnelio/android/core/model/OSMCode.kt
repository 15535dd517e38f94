/*
 * Groups three code strings: on-screen, SMS and email.
 */
package io.alnelio.android.core.model

data class OSMCode(
    val onscreenCode: String,
    val smsCode: String,
    val emailCode: String
)
