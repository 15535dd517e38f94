/*
 * Lists the two ways a user can choose to start a swift login.
 */
package io.alnelio.android.core.swiftlogin

enum class LoginOption {
    QR_SCAN,
    MANUAL,
}
