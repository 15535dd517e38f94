/*
 * Shows a Delete/Cancel confirmation dialog and reports a Delete tap to the hosting context, which
 * must implement the nested listener interface. The listener is captured on attach and released on
 * detach.
 */
package io.alnelio.android.core.profiledetail

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import io.alnelio.android.core.R

/**
 * Profile deletion confirmation dialog.
 */
class DeleteProfileDialogFragment : DialogFragment() {
    interface DeleteProfileDialogListener {
        fun onDeleteProfileConfirmed()
    }

    private var listener: DeleteProfileDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host does not implement the listener, so the missing
        // callback shows up at once rather than when Delete is tapped.
        listener = (context as? DeleteProfileDialogListener)
            ?: throw ClassCastException("$context must implement DeleteProfileDialogListener")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage("Delete profile?")
            .setPositiveButton("Delete") { _, _ ->
                listener?.onDeleteProfileConfirmed()
                dismiss()
            }
            .setNegativeButton(R.string.pid_label_cancel) { _, _ -> dismiss() }
            .create()

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so the fragment keeps no link to a context it is no longer
        // attached to.
        listener = null
    }

    companion object {
        const val TAG = "DeleteProfileDialog"

        fun newInstance() = DeleteProfileDialogFragment()
    }
}
