/*
 * Checks SwiftLogin.showLoginOptions from a host activity that implements the options callback.
 * The dialog lists two options, and picking the second reports LoginOption.MANUAL to the host.
 */
package io.alnelio.android.core.swiftlogin

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SwiftLoginTest {

    /** A host app's activity that asks the SDK for the login options. */
    class HostActivity : AppCompatActivity(), SwiftLoginOptionsDialogFragment.LoginOptionCallback {
        /**
         * Keeps every selected option in the order the callback received it.
         */
        val reported = mutableListOf<LoginOption>()

        override fun onLoginOptionCancelled() = Unit

        override fun onLoginOptionSelected(loginOption: LoginOption) {
            reported += loginOption
        }
    }

    @Test
    fun chosenLoginOptionIsReportedToTheHost() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        SwiftLogin.showLoginOptions(host)
        // Idling lets the dialog show before the test looks it up.
        shadowOf(Looper.getMainLooper()).idle()
        val options = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("Scan QR code", "Type login data"), (0..1).map { options.adapter.getItem(it).toString() })
        // Position 1 is "Type login data". The clicked view is null, and the id given is also 1.
        options.performItemClick(null, 1, 1)

        assertEquals(listOf(LoginOption.MANUAL), host.reported)
    }
}
