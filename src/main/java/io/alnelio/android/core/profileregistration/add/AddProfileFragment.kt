/*
 * Shows a form for registering a profile and forwards what the user enters to a
 * ProfileRegistrationViewModel shared at activity scope. onViewCreated sets up the toolbar and
 * binds the views, then onActivityCreated gets the ViewModel and starts observing it. A tap on
 * submit collects the five text fields into a ProfileDetails and passes it to addProfile. The
 * ViewModel reports back through messages, which appear as toasts, and through a loading flag,
 * which shows or hides the progress bar. A back press cancels the registration.
 */
package io.alnelio.android.core.profileregistration.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import io.alnelio.android.core.R
import io.alnelio.android.core.profileregistration.ProfileDetails
import io.alnelio.android.core.profileregistration.ProfileRegistrationViewModel
import io.alnelio.android.core.common.util.EventObserver

class AddProfileFragment : Fragment() {

    /**
     * Scoped to the activity, so other screens of the same activity get this same instance and its
     * state.
     */
    private lateinit var profileRegistrationViewModel: ProfileRegistrationViewModel

    private lateinit var userFullNameTextInput: TextInputLayout
    private lateinit var userPersonalEmailTextInput: TextInputLayout
    private lateinit var userCorporateEmailTextInput: TextInputLayout
    private lateinit var userPhoneTextInput: TextInputLayout
    private lateinit var organizationIdTextInput: TextInputLayout
    private lateinit var submitProfileButton: Button

    private lateinit var progress: ProgressBar

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the ViewModel exists, so the toolbar setup and submit listener must not
        // touch it.
        setUpToolbar(view)
        setUpChildViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must come before setUpObservers, which reads this lateinit field, and before any submit
        // click reaches onSubmitButtonClicked.
        profileRegistrationViewModel = ViewModelProvider(requireActivity()).get(ProfileRegistrationViewModel::class.java)

        setUpObservers()

        // Cancel the registration when the user navigates back
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // While the view lifecycle is active, this enabled callback handles every back press,
            // so the dispatcher's default back behaviour does not run here.
            profileRegistrationViewModel.cancelProfileRegistration()
        }
    }

    private fun setUpToolbar(view: View) {
        (activity as AppCompatActivity).setSupportActionBar(view.findViewById<Toolbar>(R.id.add_profile_toolbar))
        (activity as AppCompatActivity).supportActionBar?.apply {
            // Enable back navigation button within toolbar
            setDisplayHomeAsUpEnabled(true)
            // Set correct title for this screen
            title = getString(R.string.pid_title_add_profile)
        }
    }

    private fun setUpChildViews(view: View) {
        // Each id must exist in fragment_add_profile, or the lateinit assignment receives null and
        // fails.
        userFullNameTextInput = view.findViewById(R.id.add_profile_text_input_user_full_name)
        organizationIdTextInput = view.findViewById(R.id.add_profile_text_input_organization_id)
        userPersonalEmailTextInput = view.findViewById(R.id.add_profile_text_input_user_personal_email)
        userCorporateEmailTextInput = view.findViewById(R.id.add_profile_text_input_user_corporate_email)
        userPhoneTextInput = view.findViewById(R.id.add_profile_text_input_user_phone)
        submitProfileButton = view.findViewById(R.id.add_profile_button_confirm)
        progress = view.findViewById(R.id.add_profile_progress)

        submitProfileButton.setOnClickListener {
            onSubmitButtonClicked()
        }
    }

    private fun setUpObservers() {
        // Observers are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed, not when the fragment is.
        profileRegistrationViewModel.messageEvent.observe(viewLifecycleOwner, EventObserver { message ->
            showToast(message)
        })

        profileRegistrationViewModel.dataLoadingStatus.observe(viewLifecycleOwner, Observer { loading ->
            if (loading)
                showProgress()
            else
                hideProgress()
        })
    }

    private fun onSubmitButtonClicked() {
        // A field whose layout has no EditText becomes "". No trimming or validation happens here,
        // so text goes to the ViewModel exactly as typed.
        val userFullName: String = userFullNameTextInput.editText?.text?.toString() ?: ""
        val organizationId: String = organizationIdTextInput.editText?.text?.toString() ?: ""
        val userPersonalEmail: String = userPersonalEmailTextInput.editText?.text?.toString() ?: ""
        val userCorporateEmail: String = userCorporateEmailTextInput.editText?.text?.toString() ?: ""
        val userPhone: String = userPhoneTextInput.editText?.text?.toString() ?: ""

        // Arguments are positional: full name, organization id, personal email, corporate email,
        // phone. Swapping any two String fields would still compile.
        val profileDetails = ProfileDetails(
                userFullName,
                organizationId,
                userPersonalEmail,
                userCorporateEmail,
                userPhone
        )

        profileRegistrationViewModel.addProfile(profileDetails)
    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        // GONE also removes the bar's space from the layout, unlike INVISIBLE.
        progress.visibility = View.GONE
    }

    private fun showToast(message: String) {
        // requireContext throws if a message arrives while the fragment is detached.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of this fragment.
         *
         * @return A new instance of fragment AddProfileFragment.
         */
        fun newInstance() = AddProfileFragment()
    }
}
