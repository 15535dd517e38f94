/*
 * Dialog that lets the user choose how to start swift login and reports the choice through the
 * fragment result API under REQUEST_KEY_SWIFT_LOGIN_MODE. Each button posts its mode and then
 * dismisses the dialog. Cancelling posts null under the same key, so the listener hears back
 * either way. The window gets a transparent background on start and is sized to 90% of the screen
 * width and centered on resume. The mode enum is Parcelable so it can be stored in the result
 * Bundle.
 */
package io.alnelio.android.core.swiftlogin.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import io.alnelio.android.core.R

class SelectSwiftLoginModeDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_swift_login_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpChildViews(view)
    }

    private fun setUpChildViews(view: View) {
        view.findViewById<Button>(R.id.select_swift_login_mode_button_scan_qr)
            .setOnClickListener {
                setFragmentResult(
                    REQUEST_KEY_SWIFT_LOGIN_MODE,
                    bundleOf(RESULT_KEY_SWIFT_LOGIN_MODE to SwiftLoginMode.QR_SCAN)
                )
                // A programmatic dismiss does not call onCancel, so only this mode result is
                // posted.
                dismiss()
            }

        view.findViewById<Button>(R.id.select_swift_login_mode_button_manual)
            .setOnClickListener {
                setFragmentResult(
                    REQUEST_KEY_SWIFT_LOGIN_MODE,
                    bundleOf(RESULT_KEY_SWIFT_LOGIN_MODE to SwiftLoginMode.MANUAL)
                )
                dismiss()
            }
    }

    override fun onStart() {
        super.onStart()
        // Clearing the window background lets the inflated layout's own background and shape show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onResume() {
        dialog?.window?.run {
            // API 30 and later read the width from the current window metrics, and older versions
            // use the deprecated display size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                val bounds = windowMetrics.bounds
                val width = bounds.width()
                // For example, a 1080 px wide screen gives a dialog 972 px wide, with height
                // wrapping the content.
                setLayout((width * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                val size = Point()
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getSize(size)
                setLayout((size.x * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            setGravity(Gravity.CENTER)
        }
        super.onResume()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Reached on back press or a touch outside the dialog, and sends a null mode so the
        // listener can treat it as no choice.
        setFragmentResult(
            REQUEST_KEY_SWIFT_LOGIN_MODE,
            bundleOf(RESULT_KEY_SWIFT_LOGIN_MODE to null)
        )
        super.onCancel(dialog)
    }

    /**
     * Parcelable so the value can be stored in the result Bundle. Written by hand, as
     * AddProfileMode is: stored as the constant's name and restored with valueOf.
     */
    enum class SwiftLoginMode : Parcelable {
        QR_SCAN, MANUAL;

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
        }

        companion object CREATOR : Parcelable.Creator<SwiftLoginMode> {
            /**
             * Restores the value from the name written by writeToParcel; valueOf throws if the
             * name is not a constant.
             */
            override fun createFromParcel(parcel: Parcel): SwiftLoginMode = valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<SwiftLoginMode?> = arrayOfNulls(size)
        }
    }

    companion object {
        const val REQUEST_KEY_SWIFT_LOGIN_MODE = "request_swift_login_mode"
        const val RESULT_KEY_SWIFT_LOGIN_MODE = "result_swift_login_mode"

        @JvmStatic
        fun newInstance() = SelectSwiftLoginModeDialogFragment()
    }
}
