/*
 * Shows one profile's name, user, organization and key-pair options, reading all text from a
 * ViewProfileViewModel shared with the host activity. onViewCreated wires the toolbar, then looks
 * up child views and attaches click handlers, then observes the key-pair state, which switches
 * between the generate and upload options. Clicks are forwarded to the view model. Removing a
 * profile first shows a confirmation dialog, and the confirmation comes back through
 * onDeleteProfileConfirmed.
 */
package io.alnelio.android.core.viewprofile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import io.alnelio.android.core.R

/**
 * Profile details view
 *
 * Shows information and options for a particular profile.
 */
internal class ProfileDetailsFragment : Fragment(), DeleteProfileDialogFragment.DeleteProfileDialogListener {

    companion object {
        private const val TAG_DELETE_PROFILE_DIALOG_FRAGMENT = "DeleteProfileDialog"

        fun newInstance(): ProfileDetailsFragment = ProfileDetailsFragment()
    }

    /**
     * Scoped to the activity, so this fragment sees the same profile state as the other fragments
     * of that activity.
     */
    private val viewProfileViewModel: ViewProfileViewModel by activityViewModels()

    /**
     * Assigned in setUpChildViews; the observer reads these, so they must be set before observing
     * starts.
     */
    private lateinit var generateProfileKeyPairButton: LinearLayout
    private lateinit var uploadProfilePublicKeyButton: LinearLayout
    private lateinit var uploadProfilePublicKeyLabelTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_profile_details, container, false)

    /**
     * Order matters: child views are bound before observers, so the lateinit fields are
     * initialized when state arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpToolbar(view)
        setUpChildViews(view)
        setUpViewModelObservers()
    }

    /**
     * Called through the dialog listener interface once the user confirms removal; in this
     * fragment the profile is removed only after that step.
     */
    override fun onDeleteProfileConfirmed() {
        viewProfileViewModel.removeProfile()
    }

    private fun setUpToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.profile_details_toolbar)
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        val profileName = view.findViewById<TextView>(R.id.profile_details_text_view_profile_name)
        profileName.text = viewProfileViewModel.getProfileName()
    }

    private fun setUpChildViews(view: View) {
        generateProfileKeyPairButton = view.findViewById(R.id.profile_details_option_generate_key_pair)
        uploadProfilePublicKeyButton = view.findViewById(R.id.profile_details_option_upload_profile_public_key)
        uploadProfilePublicKeyLabelTextView = view.findViewById(R.id.profile_details_text_view_label_upload_profile_public_key_option)
        val userFullName = view.findViewById<TextView>(R.id.profile_details_text_view_user_full_name)
        userFullName.text = viewProfileViewModel.getUserFullName()
        val organizationName = view.findViewById<TextView>(R.id.profile_details_text_view_organization_name)
        organizationName.text = viewProfileViewModel.getOrganizationName()
        generateProfileKeyPairButton.setOnClickListener { onGenerateProfileKeyPairButtonClicked() }
        uploadProfilePublicKeyButton.setOnClickListener { onUploadProfilePublicKeyButtonClicked() }
        val removeProfileButton = view.findViewById<LinearLayout>(R.id.profile_details_option_remove_profile)
        removeProfileButton.setOnClickListener { showRemoveProfileConfirmationDialog() }
    }

    private fun setUpViewModelObservers() {
        // Tied to the view lifecycle, so updates stop when the view is destroyed and never reach
        // stale views. For example, KeyPairGenerated(publicKeyUploaded = true) hides the generate
        // option and shows the upload option with the re-upload label.
        viewProfileViewModel.profileKeyPairState.observe(viewLifecycleOwner) { state ->
            if (state is ProfileKeyPairState.KeyPairGenerated) {
                generateProfileKeyPairButton.visibility = View.GONE
                uploadProfilePublicKeyButton.visibility = View.VISIBLE
                if (state.publicKeyUploaded) {
                    uploadProfilePublicKeyLabelTextView.text = getString(R.string.pid_label_re_upload_profile_public_key)
                } else {
                    uploadProfilePublicKeyLabelTextView.text = getString(R.string.pid_label_upload_profile_public_key)
                }
            } else if (state == ProfileKeyPairState.KeyPairNotGenerated) {
                uploadProfilePublicKeyButton.visibility = View.GONE
                generateProfileKeyPairButton.visibility = View.VISIBLE
            }
        }
    }

    private fun onGenerateProfileKeyPairButtonClicked() {
        viewProfileViewModel.onGenerateProfileKeyPairButtonClicked()
    }

    private fun onUploadProfilePublicKeyButtonClicked() {
        viewProfileViewModel.onUploadProfilePublicKeyButtonClicked()
    }

    private fun showRemoveProfileConfirmationDialog() {
        // Shown on the child fragment manager under a fixed tag, so the dialog belongs to this
        // fragment.
        DeleteProfileDialogFragment.newInstance().show(childFragmentManager, TAG_DELETE_PROFILE_DIALOG_FRAGMENT)
    }
}
