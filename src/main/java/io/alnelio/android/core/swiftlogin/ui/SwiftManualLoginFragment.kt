/*
 * Screen where the user types swift login data by hand and hands it back through the fragment
 * result API under REQUEST_KEY_SWIFT_LOGIN_DATA. The confirm button posts the entered text, and
 * the toolbar's navigation button posts null. The fragment never removes itself, so the listener
 * decides what happens next. The view fields are bound in setUpChildViews during onViewCreated.
 */
package io.alnelio.android.core.swiftlogin.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import io.alnelio.android.core.R

class SwiftManualLoginFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_swift_manual_login, container, false)
    }

    /**
     * Assigned in setUpChildViews; reading these before onViewCreated throws because they are
     * lateinit.
     */
    private lateinit var loginDataEditText: EditText
    private lateinit var loginButton: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpToolbar(view)
        setUpChildViews(view)
    }

    private fun setUpToolbar(view: View) {
        view.findViewById<Toolbar>(R.id.swift_manual_login_toolbar)
            .setNavigationOnClickListener {
                // A null value marks leaving without data, unlike an empty string from the confirm
                // button.
                setFragmentResult(
                    REQUEST_KEY_SWIFT_LOGIN_DATA,
                    bundleOf(RESULT_KEY_SWIFT_LOGIN_DATA to null)
                )
            }
    }

    private fun setUpChildViews(view: View) {
        loginDataEditText = view.findViewById(R.id.swift_manual_login_edit_text_login_data)

        loginButton = view.findViewById(R.id.swift_manual_login_button_confirm)
        loginButton.setOnClickListener { onLoginButtonClicked() }
    }

    private fun onLoginButtonClicked() {
        setFragmentResult(
            REQUEST_KEY_SWIFT_LOGIN_DATA,
            bundleOf(RESULT_KEY_SWIFT_LOGIN_DATA to loginDataEditText.text.toString())
        )
    }

    companion object {
        const val REQUEST_KEY_SWIFT_LOGIN_DATA = "request_swift_login_data"
        const val RESULT_KEY_SWIFT_LOGIN_DATA = "result_swift_login_data"

        @JvmStatic
        fun newInstance() = SwiftManualLoginFragment()
    }
}
