/*
 * Collects a profile name, a PIN and a PIN confirmation, and hands them to a
 * ProfileRegistrationViewModel scoped to the host activity, so the activity and its other
 * fragments share it. Views are bound in onViewCreated, and the view model is attached later, in
 * onActivityCreated. This order means the click listener and the observers always find their
 * lateinit fields set. View model state then flows back: each message becomes a toast and the
 * loading flag toggles the spinner. A back press is sent to the view model as a registration
 * cancel.
 */
package io.alnelio.android.core.profileregistration.save

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import io.alnelio.android.core.R
import io.alnelio.android.core.profileregistration.ProfileRegistrationViewModel
import io.alnelio.android.core.common.util.EventObserver

class SaveProfileFragment : Fragment() {

    private lateinit var profileNameTextInput: TextInputLayout
    private lateinit var profilePinTextInput: TextInputLayout
    private lateinit var confirmProfilePinTextInput: TextInputLayout
    private lateinit var saveProfileButton: Button
    private lateinit var progress: ProgressBar

    private lateinit var profileRegistrationViewModel: ProfileRegistrationViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpToolbar(view)

        setUpChildViews(view)
    }

    /**
     * Runs after onViewCreated, so every view field is already bound when the observers below fire
     * and touch progress.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity rather than this fragment, so the same instance and its
        // registration state survive moving between screens.
        profileRegistrationViewModel =
                ViewModelProvider(requireActivity()).get(ProfileRegistrationViewModel::class.java)

        setUpObservers()

        // Tied to viewLifecycleOwner, the callback is removed when the view is destroyed; while it
        // is registered, it replaces the default back action with a cancel.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            profileRegistrationViewModel.cancelProfileRegistration()
        }
    }

    private fun setUpToolbar(view: View) {
        // The cast throws if the host is not an AppCompatActivity, so this fragment can only be
        // shown in one.
        val compatActivity = activity as AppCompatActivity
        // Set Toolbar as App bar.
        compatActivity.setSupportActionBar(view.findViewById(R.id.save_profile_toolbar))
        // Show Up button.
        compatActivity.supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.pid_title_save_profile)
        }
    }

    private fun setUpChildViews(view: View) {

        profileNameTextInput = view.findViewById(R.id.save_profile_text_input_name)
        profilePinTextInput = view.findViewById(R.id.save_profile_text_input_pin)
        confirmProfilePinTextInput = view.findViewById(R.id.save_profile_text_input_confirm_pin)

        saveProfileButton = view.findViewById(R.id.save_profile_button_save)
        progress = view.findViewById(R.id.save_profile_progress)

        saveProfileButton.setOnClickListener { onSaveButtonClicked() }
    }

    private fun setUpObservers() {

        profileRegistrationViewModel.messageEvent.observe(viewLifecycleOwner,
                EventObserver {
                    showToast(it)
                })

        profileRegistrationViewModel.dataLoadingStatus.observe(viewLifecycleOwner,
                {
                    // True shows the spinner; false uses GONE, so the spinner also gives up its
                    // layout space.
                    if (it) showProgress() else hideProgress()
                })
    }

    /**
     * Passes the raw text of all three fields without checking it; comparing the PIN with its
     * confirmation is left to saveProfile.
     */
    private fun onSaveButtonClicked() {
        val profileName = profileNameTextInput.editText?.text.toString()
        val pin = profilePinTextInput.editText?.text.toString()
        val confirmPin = confirmProfilePinTextInput.editText?.text.toString()
        profileRegistrationViewModel.saveProfile(profileName, pin, confirmPin)
    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progress.visibility = View.GONE
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    companion object {

        /**
         * No arguments bundle is set; all input comes from the shared view model.
         */
        fun newInstance(): SaveProfileFragment {
            return SaveProfileFragment()
        }
    }
}
