/*
 * Shows a one-time login code in a dialog and reports to the parent fragment once the user has
 * read it. The code comes from the fragment arguments set by newInstance, and a missing code
 * throws when the view is set up. The parent fragment must implement
 * OfflineLoginCodeDialogListener; the listener is looked up in onViewCreated and cleared in
 * onDestroyView. The OK button and cancelling (back press or touching outside) both report through
 * onLoginCodeRead. The window is made transparent and sized to 90% of the screen width.
 */
package io.alnelio.android.core.swiftlogin.ui.offlinelogin

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import io.alnelio.android.core.R

/**
 * Dialog fragment showing the code to be used in offline login
 * */
class OfflineLoginCodeDialogFragment : DialogFragment() {
    /**
     * Holds the parent fragment for as long as the view exists, so a callback can't reach a parent
     * whose view is gone.
     */
    private var listener: OfflineLoginCodeDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_offline_login_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This throws ClassCastException before any view is bound if the parent fragment doesn't
        // implement the listener, including when there is no parent fragment.
        initializeOfflineLoginCodeDialogListener()
        setUpChildViews(view)
    }

    override fun onStart() {
        super.onStart()
        // Clears the window's default dialog background so that only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onResume() {
        // For example, a screen 1080 px wide gives a dialog 972 px wide, with its height wrapping
        // the content.
        dialog?.window?.apply {
            // Set dialog view width to 90% of window width
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = windowManager.currentWindowMetrics.bounds

                setLayout((0.9 * bounds.width()).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            } else {
                val displayMetrics = Point()

                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getSize(displayMetrics)

                setLayout((0.9 * displayMetrics.x).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            }
            setGravity(Gravity.CENTER)
        }

        super.onResume()
    }

    override fun onDestroyView() {
        // Dropping the reference here means a click or cancel after the view is destroyed calls
        // nothing.
        listener = null
        super.onDestroyView()
    }

    /**
     * Cancelling the dialog is treated the same as reading the login code
     * */
    override fun onCancel(dialog: DialogInterface) {
        // The listener runs before super, so the parent is told before the dialog is torn down.
        listener?.onLoginCodeRead()
        super.onCancel(dialog)
    }

    private fun setUpChildViews(view: View) {
        val loginCodeTextView = view.findViewById<TextView>(R.id.offline_login_code_text_view_code)
        // getLoginCode throws if the arguments lack the code; with no arguments at all the text is
        // set to null.
        loginCodeTextView.text = arguments?.getLoginCode()

        view.findViewById<Button>(R.id.offline_login_code_button_ok).setOnClickListener {
            // dismiss() doesn't call onCancel, so a tap on OK reports the read only once.
            listener?.onLoginCodeRead()
            dismiss()
        }
    }

    private fun initializeOfflineLoginCodeDialogListener() {
        // The dialog must be shown through the parent's childFragmentManager for parentFragment to
        // be the listener.
        listener = parentFragment as? OfflineLoginCodeDialogListener
            ?: throw ClassCastException("$parentFragment must implement OfflineLoginCodeListener")
    }

    /**
     * Propagates action events that occur on offline login code dialog to
     * [SwiftOfflineLoginFragment]
     * */
    interface OfflineLoginCodeDialogListener {
        fun onLoginCodeRead()
    }

    companion object {
        private const val KEY_OFFLINE_LOGIN_CODE = "swift_offline_login_code"

        @JvmStatic
        fun newInstance(loginCode: String): OfflineLoginCodeDialogFragment =
            OfflineLoginCodeDialogFragment().apply {
                // The code travels in the arguments, so it survives the fragment being recreated.
                arguments = bundleOf(KEY_OFFLINE_LOGIN_CODE to loginCode)
            }

        /**
         * Throws if the dialog was created without newInstance, or with the key missing.
         */
        private fun Bundle.getLoginCode(): String = getString(KEY_OFFLINE_LOGIN_CODE)
            ?: throw IllegalStateException("Login code must be passed")
    }
}
