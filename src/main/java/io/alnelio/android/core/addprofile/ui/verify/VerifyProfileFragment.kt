/*
 * Collects an SMS code and an email code and passes both as typed to the shared
 * AddProfileViewModel when verify is pressed. It uses the same order of inflating, finding views
 * and wiring the listener as the save screen, and a back press likewise cancels the whole
 * add-profile flow.
 */
package io.alnelio.android.core.addprofile.ui.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import io.alnelio.android.core.R
import io.alnelio.android.core.addprofile.ui.AddProfileViewModel

internal class VerifyProfileFragment() : Fragment() {

    private lateinit var smsCodeEditText: EditText
    private lateinit var emailCodeEditText: EditText
    private lateinit var verifyProfileButton: Button

    /**
     * Gives the same instance that the save screen used, since both ask the host activity for it.
     */
    private val addProfileViewModel: AddProfileViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View { // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_verify_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpChildViews(view)

        // Registered per view lifecycle, so a recreated view does not stack duplicate callbacks.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            addProfileViewModel.cancelAddingProfile()
        }
    }

    private fun setUpChildViews(view: View) {
        // Set up SMS code edit text
        smsCodeEditText = view.findViewById(R.id.verify_profile_edit_text_sms_code)

        // Set up email code edit text
        emailCodeEditText = view.findViewById(R.id.verify_profile_edit_text_email_code)

        // Set up verify profile button
        verifyProfileButton = view.findViewById(R.id.verify_profile_button_verify)
        verifyProfileButton.setOnClickListener {
            onVerifyButtonClicked()
        }
    }

    private fun onVerifyButtonClicked() {
        // Both codes are sent together as raw text, even when one is empty.
        addProfileViewModel.verifyProfile(
            smsCodeEditText.text.toString(),
            emailCodeEditText.text.toString()
        )
    }

    companion object {
        fun newInstance() = VerifyProfileFragment()
    }
}
