package io.alnelio.vr5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddProfileOptionsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Specifies the listener to communicate with the parent [Fragment].
     */
    interface AddProfileOptionsListener {
        /**
         * Instructs the parent [Fragment] to proceed with scanning QR code to add a new profile.
         */
        fun onAddProfileByScanningQrSelected()

        /**
         * Instructs the parent [Fragment] to proceed with adding a new profile manually.
         */
        fun onAddProfileManuallySelected()
    }

    private var listener: AddProfileOptionsListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_add_profile_options, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be shown through the parent fragment's childFragmentManager, and that parent must
        // implement the listener, or creation throws.
        listener = parentFragment as? AddProfileOptionsListener
            ?: throw ClassCastException("$parentFragment must implement AddProfileOptionsListener")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpChildViews(view)
    }

    override fun onDestroy() {
        // Cleared so the sheet keeps no reference to its parent fragment after destruction.
        listener = null
        super.onDestroy()
    }

    private fun setUpChildViews(view: View) {
        view.findViewById<Button>(R.id.add_profile_options_button_scan_qr).setOnClickListener {
            // A null listener makes the tap a no-op, though the sheet still dismisses.
            listener?.onAddProfileByScanningQrSelected()
            dismiss()
        }

        view.findViewById<Button>(R.id.add_profile_options_button_add_manually).setOnClickListener {
            listener?.onAddProfileManuallySelected()
            dismiss()
        }
    }

    companion object {
        /**
         * Creates a prepared instance of this class to be shown.
         *
         * @return The prepared instance.
         */
        fun newInstance(): AddProfileOptionsBottomSheet = AddProfileOptionsBottomSheet()
    }
}
