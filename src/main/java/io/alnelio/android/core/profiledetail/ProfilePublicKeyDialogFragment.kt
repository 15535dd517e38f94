/*
 * Shows a profile public key string in a dialog, with an OK button that dismisses it. Callers
 * build the dialog through newInstance, which stores the key in the fragment's arguments bundle so
 * it survives recreation. onCreateView inflates the layout and onViewCreated binds the text view
 * and button. Only afterwards does onActivityCreated fill in the key, since the lateinit view
 * fields must already be set.
 */
package io.alnelio.android.core.profiledetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import io.alnelio.android.core.R

internal class ProfilePublicKeyDialogFragment : DialogFragment() {

    private lateinit var profilePublicKeyTextView: TextView
    private lateinit var okButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_profile_public_key, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpChildViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        profilePublicKeyTextView.text = getProfilePublicKey()
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, when the dialog window exists, so that the dialog spans the full screen
        // width while its height fits the content.
        dialog?.window?.apply {
            val matchParent = WindowManager.LayoutParams.MATCH_PARENT
            val wrapContent = WindowManager.LayoutParams.WRAP_CONTENT
            setLayout(matchParent, wrapContent)
        }
    }

    private fun setUpChildViews(view: View) {
        profilePublicKeyTextView = view.findViewById(R.id.profile_public_key_text_view_key)

        okButton = view.findViewById(R.id.profile_public_key_button_ok)
        okButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * A missing argument means the fragment was not built through newInstance, so this fails
     * loudly instead of showing an empty key.
     */
    private fun getProfilePublicKey(): String {
        arguments?.getString(PUBLIC_KEY)?.let {
            return it
        }

        throw IllegalStateException("Profile public key must be passed")
    }

    companion object {
        const val TAG = "ProfilePublicKeyDialog"

        private const val PUBLIC_KEY = "profile_public_key"

        fun newInstance(profilePublicKey: String) = ProfilePublicKeyDialogFragment().apply {
            arguments = Bundle().apply {
                putString(PUBLIC_KEY, profilePublicKey)
            }
        }
    }

}
