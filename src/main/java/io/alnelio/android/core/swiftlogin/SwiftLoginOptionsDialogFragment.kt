/*
 * Shows a two-item list dialog and passes the tapped item to the hosting context as a LoginOption,
 * or tells the host that the dialog was cancelled. The host is stored as the callback on attach
 * and cleared on detach, so events reach it only while the fragment is attached.
 */
package io.alnelio.android.core.swiftlogin

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import io.alnelio.android.core.R

class SwiftLoginOptionsDialogFragment : DialogFragment() {
    private var callback: LoginOptionCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface crashes here on attach with
        // ClassCastException, instead of taps being silently ignored later.
        callback = context as? LoginOptionCallback
            ?: throw ClassCastException("$context must implement LoginOptionCallback")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragmentActivity = activity ?: throw IllegalStateException("Activity cannot be null")

        return AlertDialog.Builder(fragmentActivity)
            .setItems(R.array.pid_swift_login_options_array) { _, which ->
                when (which) {
                    0 -> callback?.onLoginOptionSelected(LoginOption.QR_SCAN)
                    1 -> callback?.onLoginOptionSelected(LoginOption.MANUAL)
                    else -> {
                        error("Unknown Login option: $which")
                    }
                }
            }
            .create()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference means the fragment keeps no hold on a host it has left.
        callback = null
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancellation is reported separately from selection, so the host can tell a dismissed
        // dialog apart from a chosen option.
        callback?.onLoginOptionCancelled()
    }

    companion object {
        fun newInstance(): SwiftLoginOptionsDialogFragment {
            return SwiftLoginOptionsDialogFragment()
        }
    }

    interface LoginOptionCallback {
        fun onLoginOptionCancelled()

        fun onLoginOptionSelected(loginOption: LoginOption)
    }
}
