/*
 * Shows a dialog confirming profile removal. Confirming notifies the parent fragment through a
 * listener interface, and either button closes the dialog.
 */
package io.alnelio.android.core.viewprofile.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import io.alnelio.android.core.R

class DeleteProfileDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        return builder
            .setMessage(getString(R.string.pid_message_confirm_remove_profile))
            .setPositiveButton(getString(R.string.pid_label_remove)) { _, _ ->
                (parentFragment as? DeleteProfileDialogListener)?.onDeleteProfileConfirmed()
                dismiss()
            }
            .setNegativeButton(R.string.pid_label_cancel) { _, _ ->
                dismiss()
            }
            .create()
    }

    companion object {
        fun newInstance(): DeleteProfileDialogFragment = DeleteProfileDialogFragment()
    }

    /**
     * The parent fragment implements this to receive the confirmation.
     */
    interface DeleteProfileDialogListener {
        fun onDeleteProfileConfirmed()
    }
}
