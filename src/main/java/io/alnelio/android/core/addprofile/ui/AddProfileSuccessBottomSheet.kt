/*
 * Shows a bottom sheet confirming a profile was added and reports the tap on its button to the
 * hosting context. The host becomes the listener in onAttach, which throws ClassCastException if
 * the context does not implement the interface. The reference is cleared in onDetach. The click
 * handler, set up once the view exists, reaches the host only while the sheet is attached.
 */
package io.alnelio.android.core.addprofile.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.alnelio.android.core.R

class AddProfileSuccessBottomSheet : BottomSheetDialogFragment() {

    private var listener: AddProfileSuccessBottomSheetListener? = null

    companion object {

        /**
         * Creates the instance of the fragment
         *
         * @return New instance of AddProfileSuccessBottomSheet
         */
        fun newInstance(): AddProfileSuccessBottomSheet {
            return AddProfileSuccessBottomSheet()
        }
    }

    /**
     * Fragment Listener which the user app must implement
     */
    interface AddProfileSuccessBottomSheetListener {
        fun onAddProfileSuccessAccepted()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast yields null instead of throwing, so the check below is what raises the error
        // naming the context.
        listener = context as? AddProfileSuccessBottomSheetListener
        if (listener == null) {
            throw ClassCastException(
                "$context must implement AddProfileSuccessBottomSheetListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_add_profile_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpChildViews(view)
    }

    override fun onDetach() {
        // Dropping the reference keeps the sheet from holding its host after detach.
        listener = null
        super.onDetach()
    }

    private fun setUpChildViews(view: View) = with(view) {
        findViewById<Button>(R.id.add_profile_success_button)
            .setOnClickListener {
                // The safe call makes a click arriving after detach do nothing.
                listener?.onAddProfileSuccessAccepted()
            }
    }
}
