/*
 * Dialog that lets the user type login data by hand and reports the result to the hosting context
 * through ManualLoginCallback. onAttach captures the host as the callback, onViewCreated wires the
 * buttons, and onDetach drops it again. Submit sends the typed text and closes; the cancel button
 * and a system cancel both report cancellation.
 */
package io.alnelio.android.core.swiftlogin

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import io.alnelio.android.core.R

class SwiftManualLoginDialogFragment : DialogFragment() {

    private lateinit var loginDataEditText: EditText
    private lateinit var submitButton: Button
    private lateinit var cancelButton: Button

    private var callback: ManualLoginCallback? = null

    interface ManualLoginCallback {
        fun onLoginDataSubmitted(loginData: String)
        fun onManualLoginCancelled()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host lacks the callback, so the listeners can rely on it
        // until onDetach.
        callback = (context as? ManualLoginCallback)
            ?: throw ClassCastException("$context must implement ManualLoginCallback")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_swift_manual_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpChildViews(view)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to full width with content height; set in onStart, once the dialog
        // and its window exist.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Releases the host; any later callback?. call then does nothing.
        callback = null
    }

    /**
     * Called for back press or touch outside, not for dismiss(), so each button reports for
     * itself.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback?.onManualLoginCancelled()
    }

    private fun setUpChildViews(view: View) {
        loginDataEditText = view.findViewById(R.id.swift_manual_login_edit_text_login_data)
        submitButton = view.findViewById(R.id.swift_manual_login_button_submit)
        cancelButton = view.findViewById(R.id.swift_manual_login_button_cancel)

        submitButton.setOnClickListener {
            // Text goes out exactly as typed, with no trimming or empty check.
            callback?.onLoginDataSubmitted(loginDataEditText.text.toString())
            dismiss()
        }

        cancelButton.setOnClickListener {
            callback?.onManualLoginCancelled()
            dismiss()
        }
    }

    companion object {
        fun newInstance() = SwiftManualLoginDialogFragment()
    }
}
