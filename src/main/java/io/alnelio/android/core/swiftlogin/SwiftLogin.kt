/*
 * Shows the swift-login options dialog on a given activity. It also declares its own option enum
 * and a callback interface for reporting the chosen option.
 */
package io.alnelio.android.core.swiftlogin

import androidx.fragment.app.FragmentActivity

object SwiftLogin {
    enum class LoginOption {
        QR_SCAN,
        MANUAL
    }

    /**
     * Each call builds a new dialog and shows it through the activity's support fragment manager
     * under a fixed tag.
     */
    fun showLoginOptions(fragmentActivity: FragmentActivity) {
        val dialogFragment =
            SwiftLoginOptionsDialogFragment.newInstance()
        dialogFragment.show(
            fragmentActivity.supportFragmentManager,
            "swiftLoginOptionsDialogFragment"
        )
    }

    interface LoginOptionCallback {
        fun onLoginOptionSelected(loginOption: LoginOption)
    }
}
