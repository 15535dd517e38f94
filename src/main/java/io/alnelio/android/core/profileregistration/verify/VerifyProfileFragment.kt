/*
 * Lets the user enter three verification codes, one for the code shown on screen, one from SMS and
 * one from email, and submits them to the activity-scoped ProfileRegistrationViewModel. The
 * on-screen code is read once from that view model and shown in a TextView. As in the save step,
 * views are bound in onViewCreated before onActivityCreated attaches the view model and its
 * observers. The view model's messages and loading flag then drive toasts and the spinner. No back
 * callback is registered here, so back presses keep the default behaviour.
 */
package io.alnelio.android.core.profileregistration.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import io.alnelio.android.core.R
import io.alnelio.android.core.profileregistration.ProfileRegistrationViewModel
import io.alnelio.android.core.common.util.EventObserver

class VerifyProfileFragment : Fragment() {

    private lateinit var onscreenCodeTextView: TextView
    private lateinit var onscreenCodeTextInput: TextInputLayout
    private lateinit var smsCodeTextInput: TextInputLayout
    private lateinit var emailCodeTextInput: TextInputLayout
    private lateinit var verifyProfileButton: Button
    private lateinit var progress: ProgressBar

    private lateinit var profileRegistrationViewModel: ProfileRegistrationViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verify_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpToolbar(view)

        setUpChildViews(view)
    }

    /**
     * Comes after onViewCreated, so onscreenCodeTextView and progress are bound before anything
     * here uses them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fetched from the activity, so this is the same instance the activity's other fragments
        // get, with whatever state they left in it.
        profileRegistrationViewModel =
                ViewModelProvider(requireActivity()).get(ProfileRegistrationViewModel::class.java)

        setUpObservers()

        // Read once rather than observed, so a later change to onscreenCode is not shown until
        // this method runs again.
        onscreenCodeTextView.text = profileRegistrationViewModel.onscreenCode
    }

    private fun setUpToolbar(view: View) {
        // Throws ClassCastException if the host is not an AppCompatActivity.
        val compatActivity = activity as AppCompatActivity
        // Set Toolbar as App bar.
        compatActivity.setSupportActionBar(view.findViewById(R.id.verify_profile_toolbar))
        // Show Up button.
        compatActivity.supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.pid_title_profile_verification)
        }
    }

    private fun setUpChildViews(view: View) {

        onscreenCodeTextView = view.findViewById(R.id.verify_profile_text_view_onscreen_code)
        onscreenCodeTextInput = view.findViewById(R.id.verify_profile_text_input_onscreen_code)
        smsCodeTextInput = view.findViewById(R.id.verify_profile_text_input_sms_code)
        emailCodeTextInput = view.findViewById(R.id.verify_profile_text_input_email_code)
        verifyProfileButton = view.findViewById(R.id.verify_profile_button_verify)
        progress = view.findViewById(R.id.verify_profile_progress)

        verifyProfileButton.setOnClickListener { onVerifyButtonClicked() }
    }

    private fun setUpObservers() {

        profileRegistrationViewModel.messageEvent.observe(viewLifecycleOwner,
                EventObserver {
                    showToast(it)
                })

        profileRegistrationViewModel.dataLoadingStatus.observe(viewLifecycleOwner,
                {
                    // True makes the spinner visible; false hides it with GONE, so it takes no
                    // space.
                    if (it) showProgress() else hideProgress()
                })
    }

    /**
     * The field texts go to verifyProfile unvalidated, in the order on-screen, SMS, email; an
     * empty field arrives as an empty string.
     */
    private fun onVerifyButtonClicked() {
        val onscreenCode = onscreenCodeTextInput.editText?.text.toString()
        val smsCode = smsCodeTextInput.editText?.text.toString()
        val emailCode = emailCodeTextInput.editText?.text.toString()
        profileRegistrationViewModel.verifyProfile(onscreenCode, smsCode, emailCode)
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

        fun newInstance(): VerifyProfileFragment {
            return VerifyProfileFragment()
        }
    }
}
