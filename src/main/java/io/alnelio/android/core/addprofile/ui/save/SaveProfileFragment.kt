/*
 * Collects a profile name, a PIN and a repeat of that PIN, and hands all three as typed to the
 * shared AddProfileViewModel when save is pressed. The layout is inflated in onCreateView, and the
 * lateinit fields are then looked up in onViewCreated, so they exist only after that step. A back
 * press on this screen cancels the whole add-profile flow.
 */
package io.alnelio.android.core.addprofile.ui.save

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

internal class SaveProfileFragment() : Fragment() {

    private lateinit var profileNameEditText: EditText
    private lateinit var profilePinEditText: EditText
    private lateinit var confirmProfilePinEditText: EditText
    private lateinit var saveProfileButton: Button

    /**
     * Scoped to the host activity, so every fragment of the flow works on one view model instance
     * that outlives fragment swaps.
     */
    private val addProfileViewModel: AddProfileViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View { // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_save_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpChildViews(view)

        // Tied to viewLifecycleOwner, so the callback is dropped when the view is destroyed; while
        // it is active it takes the back press instead of the default handling.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            addProfileViewModel.cancelAddingProfile()
        }
    }

    private fun setUpChildViews(view: View) {
        // Set up profile name edit text
        profileNameEditText = view.findViewById(R.id.save_profile_edit_text_profile_name)

        // Set up profile pin edit text
        profilePinEditText = view.findViewById(R.id.save_profile_edit_text_profile_pin)

        // Set up confirm profile pin edit text
        confirmProfilePinEditText = view.findViewById(R.id.save_profile_edit_text_confirm_pin)

        // Set up save profile button
        saveProfileButton = view.findViewById(R.id.save_profile_button_save)
        saveProfileButton.setOnClickListener {
            onSaveButtonClicked()
        }
    }

    private fun onSaveButtonClicked() {
        // No checks happen here; empty fields arrive as empty strings, and matching the two PINs
        // is up to the view model.
        addProfileViewModel.saveProfile(
            profileNameEditText.text.toString(),
            profilePinEditText.text.toString(),
            confirmProfilePinEditText.text.toString()
        )
    }

    companion object {
        fun newInstance() = SaveProfileFragment()
    }
}
