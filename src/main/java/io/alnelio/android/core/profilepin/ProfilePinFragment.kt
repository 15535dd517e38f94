package io.alnelio.android.core.profilepin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import io.alnelio.android.core.R

/**
 * A fragment to let users enter the PIN of a profile.
 */
class ProfilePinFragment : Fragment(), View.OnClickListener {

    companion object {

        /** Name used for setFragmentResultListener */
        const val REQUEST_KEY_PROFILE_PIN = "request_profile_pin"

        /** Name used for setFragmentResult */
        const val RESULT_KEY_PROFILE_PIN = "result_profile_pin"

        /** Arg key for the profile id */
        private const val KEY_ARG_PROFILE_ID = "profile_id"

        /** Arg key for the profile name */
        private const val KEY_ARG_PROFILE_NAME = "profile_name"

        /**
         * Create a new instance of [ProfilePinFragment] with all necessary args set.
         *
         * @param profileId The id of the profile.
         * @param profileName The name of the profile.
         *
         * @return A new instance of [ProfilePinFragment].
         */
        fun newInstance(profileId: Long, profileName: String) = ProfilePinFragment().apply {
            // Values go into arguments rather than fields, so the framework restores them when the
            // fragment is recreated.
            arguments = bundleOf(
                KEY_ARG_PROFILE_ID to profileId,
                KEY_ARG_PROFILE_NAME to profileName
            )
        }

        private fun getProfileId(args: Bundle) = args.getLong(KEY_ARG_PROFILE_ID)

        private fun getProfileName(args: Bundle) = args.getString(KEY_ARG_PROFILE_NAME)
            ?: throw IllegalStateException("Profile data must be passed")
    }

    private lateinit var pinEditText: EditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_profile_pin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpToolbar(view)
        setUpChildViews(view)
    }

    override fun onClick(v: View?) {
        // Any view that uses this listener but has no branch below throws, so each id registered
        // in setUpChildViews needs a matching case here.
        when (v?.id) {
            R.id.profile_pin_button_number_pad_0 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_0))
            R.id.profile_pin_button_number_pad_1 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_1))
            R.id.profile_pin_button_number_pad_2 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_2))
            R.id.profile_pin_button_number_pad_3 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_3))
            R.id.profile_pin_button_number_pad_4 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_4))
            R.id.profile_pin_button_number_pad_5 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_5))
            R.id.profile_pin_button_number_pad_6 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_6))
            R.id.profile_pin_button_number_pad_7 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_7))
            R.id.profile_pin_button_number_pad_8 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_8))
            R.id.profile_pin_button_number_pad_9 ->
                enterPinDigit(getString(R.string.pid_label_number_pad_button_9))
            R.id.profile_pin_button_number_pad_backspace ->
                deletePinDigit()
            R.id.profile_pin_button_authenticate ->
                onAuthenticateButtonPressed()
            else ->
                throw IllegalStateException("Invalid input")
        }
    }


    /**
     * Set up the toolbar.
     */
    private fun setUpToolbar(view: View) {
        // Toolbar navigation counts as cancelling and sends a null PIN.
        view.findViewById<Toolbar>(R.id.profile_pin_toolbar).setNavigationOnClickListener {
            cancel()
        }
    }

    /**
     * Sets up all child views.
     */
    private fun setUpChildViews(view: View) {

        val profileNameTextView: TextView = view
            .findViewById(R.id.profile_pin_text_view_profile_name)
        pinEditText = view
            .findViewById(R.id.profile_pin_edit_text_pin)
        // All keypad buttons share this fragment as their listener, and onClick tells them apart
        // by view id.
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_0).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_1).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_2).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_3).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_4).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_5).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_6).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_7).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_8).setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_number_pad_9).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.profile_pin_button_number_pad_backspace)
            .setOnClickListener(this)
        view.findViewById<Button>(R.id.profile_pin_button_authenticate).setOnClickListener(this)

        // With arguments present but no name, getProfileName throws; with no arguments at all, the
        // label is set to null.
        profileNameTextView.text = arguments?.let { getProfileName(it) }
    }

    /**
     * Aborts the PIN entry and sends null as [RESULT_KEY_PROFILE_PIN].
     */
    private fun cancel() {
        // Cancel uses the same request key as a successful entry, so a listener tells them apart
        // by a null PIN instead of a string.
        setFragmentResult(REQUEST_KEY_PROFILE_PIN, bundleOf(RESULT_KEY_PROFILE_PIN to null))
    }

    /**
     * Appends a digit to the PIN.
     */
    private fun enterPinDigit(digit: String) {
        // Get current editable.
        val pinEditable = pinEditText.editableText
        // Add the digit if the PIN has less then 4 digits.
        if (pinEditable.length < 4) {
            // The editable is changed in place, and the cap of 4 here matches the exact length
            // required on authenticate.
            pinEditable.append(digit)
            pinEditText.setText(pinEditable)
        }
    }

    /**
     * Removes the last digit of the PIN.
     */
    private fun deletePinDigit() {
        // Get current editable.
        val pinEditable = pinEditText.editableText
        // Delete last digit, if there are more than 0.
        if (pinEditable.isNotEmpty()) {
            // This drops only the last character, e.g. "1234" becomes "123".
            pinEditable.delete(pinEditable.length - 1, pinEditable.length)
            pinEditText.setText(pinEditable)
        }
    }

    /**
     * Called when the authenticate button was pressed.
     */
    private fun onAuthenticateButtonPressed() {

        // Check the given PIN.
        val pin = pinEditText.text.trim().toString()
        // The number pad stops at 4 digits, so this rejects shorter entries, e.g. "123" shows the
        // message and sends no result.
        if (pin.length != 4) {
            showMessage("PIN must be 4 digits")
            return
        }

        // Sending the result is this method's only effect; the fragment does not remove itself.
        setFragmentResult(
            REQUEST_KEY_PROFILE_PIN, bundleOf(
                RESULT_KEY_PROFILE_PIN to pin
            )
        )
    }

    /**
     * Shows a toast message on the device screen.
     */
    private fun showMessage(message: String) {
        // requireContext throws if the fragment is no longer attached when a message is shown.
        Toast.makeText(requireContext().applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
