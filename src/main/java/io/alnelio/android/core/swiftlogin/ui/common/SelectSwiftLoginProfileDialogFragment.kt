/*
 * Shows a dialog that lists profiles and reports either the tapped profile or a cancel to the
 * parent fragment. setProfilesList stores the profiles in the arguments as two parallel arrays. In
 * onViewCreated they are rebuilt into SwiftLoginProfile objects and handed to
 * SwiftLoginProfilesAdapter, whose click callback notifies the listener and then dismisses. The
 * listener is taken from the parent fragment in onViewCreated and cleared in onDestroyView, so
 * callbacks outside that span are dropped.
 */
package io.alnelio.android.core.swiftlogin.ui.common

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
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import io.alnelio.android.core.R

/**
 * Lets the user pick one profile from a list. The parent fragment must implement
 * SelectSwiftLoginProfileListener, and setProfilesList must be called before the dialog is shown;
 * the list is kept in the arguments, so a dialog that the system recreates shows it again.
 */
class SelectSwiftLoginProfileDialogFragment : DialogFragment() {

    /**
     * Set only in setUpChildViews; reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profilesList: List<SwiftLoginProfile>

    private lateinit var swiftLoginProfilesRecyclerView: RecyclerView

    /**
     * Nullable so that a late click or cancel after onDestroyView does nothing instead of reaching
     * a destroyed parent.
     */
    private var listener: SelectSwiftLoginProfileListener? = null

    /**
     * dismiss does not go through onCancel, so a pick never also reports a cancel.
     */
    private val swiftLoginProfilesAdapter = SwiftLoginProfilesAdapter {
        listener?.onSwiftLoginProfileSelected(it)
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_select_swift_login_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeSelectSwiftLoginProfileListener()
        setUpChildViews(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The width is 90% of the window width and the height comes from a dimension resource, for
     * example 1080 px wide gives 972 px; the layout is applied before super.onResume.
     */
    override fun onResume() {
        dialog?.window?.let { window ->
            val heightWindow = resources.getDimensionPixelSize(R.dimen.pid_height_select_login_profile_dialog)
            // Android 11 (API 30) and later read the bounds from currentWindowMetrics; older
            // versions fall back to the deprecated defaultDisplay size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = window.windowManager.currentWindowMetrics.bounds
                window.setLayout((bounds.width() * 0.9).toInt(), heightWindow)
            } else {
                val point = Point()
                window.windowManager.defaultDisplay.getSize(point)
                window.setLayout((point.x * 0.9).toInt(), heightWindow)
            }
            window.setGravity(Gravity.CENTER)
        }
        super.onResume()
    }

    override fun onDestroyView() {
        listener = null
        super.onDestroyView()
    }

    /**
     * Runs for back presses or outside touches, not for the dismiss after a selection.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onSelectSwiftLoginProfileCancelled()
        super.onCancel(dialog)
    }

    /**
     * Must run before the dialog is shown, as the arguments can't be set once its state is saved.
     */
    fun setProfilesList(profilesList: List<SwiftLoginProfile>) {
        arguments = bundleOf(
            ARG_PROFILE_IDS to profilesList.map { it.id }.toLongArray(),
            ARG_PROFILE_NAMES to profilesList.map { it.name }.toTypedArray()
        )
    }

    private fun initializeSelectSwiftLoginProfileListener() {
        // With no parent fragment the type check fails too, so a dialog shown from an activity's
        // fragment manager throws here.
        parentFragment.let {
            listener = if (it is SelectSwiftLoginProfileListener) {
                it
            } else {
                throw ClassCastException("$parentFragment must implement ${SelectSwiftLoginProfileListener::class.java.simpleName}")
            }
        }
    }

    private fun setUpChildViews(view: View) {
        val arguments = requireArguments()
        // zip stops at the shorter array, so ids [7, 9] and names ["A", "B"] give two profiles (7,
        // "A") and (9, "B"). If setProfilesList was never called, requireArguments throws.
        profilesList = arguments.getLongArray(ARG_PROFILE_IDS)!!
            .zip(arguments.getStringArray(ARG_PROFILE_NAMES)!!) { id, name -> SwiftLoginProfile(id, name) }
        swiftLoginProfilesRecyclerView = view.findViewById(R.id.select_swift_login_profile_recycler_view)
        swiftLoginProfilesRecyclerView.adapter = swiftLoginProfilesAdapter
        swiftLoginProfilesAdapter.submitList(profilesList)
    }

    interface SelectSwiftLoginProfileListener {
        fun onSwiftLoginProfileSelected(swiftLoginProfile: SwiftLoginProfile)
        fun onSelectSwiftLoginProfileCancelled()
    }

    companion object {
        private const val ARG_PROFILE_IDS = "profile_ids"
        private const val ARG_PROFILE_NAMES = "profile_names"

        /**
         * Returns a dialog with no arguments; setProfilesList must follow before it is shown.
         */
        @JvmStatic
        fun newInstance() = SelectSwiftLoginProfileDialogFragment()
    }
}
