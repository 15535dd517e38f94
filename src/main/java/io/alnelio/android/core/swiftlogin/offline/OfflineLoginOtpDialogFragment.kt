/*
 * Shows a login one-time code in a dialog and tells the host activity when the dialog closes.
 * newInstance puts the code into the arguments bundle, onCreate reads it back, and onViewCreated
 * fills in the title, code and OK button. onAttach requires the host context to implement the
 * callback, and onDismiss calls it. The callback is cleared on detach.
 */
package io.alnelio.android.core.swiftlogin.offline

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import io.alnelio.android.core.R

/**
 * Dialog to display the Login OTP during Swift Login.
 *
 * @hide
 */
internal class OfflineLoginOtpDialogFragment : DialogFragment() {
    private var callback: OfflineLoginOtpCallback? = null
    private lateinit var otp: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time when the host context does not implement the callback, rather than
        // failing silently later.
        callback = context as? OfflineLoginOtpCallback
            ?: throw ClassCastException("$context must implement OfflineLoginOtpCallback")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key gives an empty string, so otp is always set before
        // setUpChildViews reads it.
        otp = arguments?.getString(SWIFT_OFFLINE_LOGIN_OTP, "") ?: ""
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.dialog_offline_login_otp, container, false)

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setUpChildViews(view)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window only exists by onStart; this makes it full width, with height wrapping
        // the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setUpChildViews(view: View) {
        val titleTextView = view.findViewById<TextView>(R.id.offline_login_otp_text_view_title)
        val otpTextView = view.findViewById<TextView>(R.id.offline_login_otp_text_view_otp)
        val loginOkButton = view.findViewById<Button>(R.id.offline_login_otp_button_ok)
        otpTextView.setTypeface(null, Typeface.BOLD)
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // a second time.
        otpTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                this.resources.getDimension(R.dimen.pid_size_login_otp_text),
        )
        titleTextView.text = getString(R.string.pid_title_swift_login_otp)
        otpTextView.text = otp
        loginOkButton.setOnClickListener {
            dismiss()
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, not just the OK button; after onDetach the callback is null and
        // nothing is sent.
        callback?.onLoginOtpRead()
    }

    interface OfflineLoginOtpCallback {
        fun onLoginOtpRead()
    }

    companion object {
        /**
         * newInstance and onCreate must share this key for the code to get through.
         */
        private const val SWIFT_OFFLINE_LOGIN_OTP = "swift_offline_login_otp"

        fun newInstance(otp: String): OfflineLoginOtpDialogFragment =
            OfflineLoginOtpDialogFragment().apply {
                arguments = Bundle().apply { putString(SWIFT_OFFLINE_LOGIN_OTP, otp) }
            }
    }
}
