/*
 * Shows the profile list and sends user actions to the activity-scoped MainViewModel. The list is
 * built from four sections: a banner, an add-profile card, a header and the profiles. Tapping the
 * add card opens AddProfileOptionsBottomSheet as a child fragment. The sheet calls back into this
 * fragment's listener methods, and those forward the choice to the view model. The view model's
 * profiles LiveData feeds the profiles adapter for as long as the view exists.
 */
package io.alnelio.vr5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

class AllProfilesFragment : Fragment(), AddProfileOptionsBottomSheet.AddProfileOptionsListener {

    private lateinit var recyclerView: RecyclerView

    /**
     * This view model is scoped to the host activity, so it outlives this fragment's view and is
     * shared with anything else scoped to the same activity.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    private val addProfileCardAdapter = AddProfileCardAdapter { showAddProfileOptions() }

    private val profilesAdapter = ProfilesAdapter { profileId: Long ->
        mainViewModel.openProfile(profileId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_all_profiles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpChildViews(view)
        setUpViewModelObservers()
    }

    override fun onAddProfileByScanningQrSelected() {
        mainViewModel.addProfileByScanningQrCode()
    }

    override fun onAddProfileManuallySelected() {
        mainViewModel.addProfileManually()
    }

    private fun setUpChildViews(view: View) {
        recyclerView = view.findViewById(R.id.added_profiles_recycler_view)

        view.findViewById<ExtendedFloatingActionButton>(R.id.added_profiles_button_swift_login)
            .setOnClickListener { mainViewModel.onSwiftLoginButtonClicked() }

        // ConcatAdapter stacks the sections in argument order. The banner and add card each
        // contribute one fixed item, and the profiles follow the header.
        recyclerView.adapter = ConcatAdapter(
            HomeBannerAdapter(),
            addProfileCardAdapter,
            ProfileListHeaderAdapter(),
            profilesAdapter)
    }

    private fun setUpViewModelObservers() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed and avoids
        // stacking a second observer when the view is recreated.
        mainViewModel.profiles.observe(viewLifecycleOwner) { profileList ->
            profilesAdapter.submitList(profileList)
        }
    }

    private fun showAddProfileOptions() {
        // The child fragment manager makes this fragment the sheet's parentFragment. The sheet
        // casts that parent to its listener in onCreate and throws if the cast fails.
        AddProfileOptionsBottomSheet.newInstance()
            .show(childFragmentManager, TAG_ADD_PROFILE_OPTIONS_BOTTOM_SHEET)
    }

    companion object {
        /** Tag for the [AddProfileOptionsBottomSheet]. */
        private const val TAG_ADD_PROFILE_OPTIONS_BOTTOM_SHEET: String = "addProfileOptionsBottomSheet"

        /**
         * Creates a prepared instance of this class to be instantiated.
         *
         * @return The prepared instance.
         */
        @JvmStatic
        fun newInstance(): AllProfilesFragment = AllProfilesFragment()
    }
}
