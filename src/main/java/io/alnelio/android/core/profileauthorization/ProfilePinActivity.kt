/*
 * Asks for a profile's PIN and reports the outcome to the activity that started it, through the
 * activity result. A caller builds the launch intent with getIntent, which carries the profile id
 * and name: the id picks the profile the view model checks, and the name fills the subheading. A
 * tap on authorize, or the keyboard's next action, hands the typed text to ProfilePinViewModel.
 * That view model's loading flag, messages and authorization events then drive the spinner, the
 * toasts, the field error and finish.
 */
package io.alnelio.android.core.profileauthorization

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.alnelio.android.core.R
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.common.util.EventObserver

class ProfilePinActivity : AppCompatActivity() {

    private lateinit var subHeadingTextView: TextView
    private lateinit var pinEditText: EditText
    private lateinit var cancelButton: Button
    private lateinit var authorizeButton: Button
    private lateinit var progress: ProgressBar

    /**
     * Built on first access in setUpObservers, after the layout is set. ViewModelProvider keeps
     * the instance across configuration changes, so the factory, and the intent id it reads, are
     * used only when this activity has no view model yet.
     */
    private val viewModel: ProfilePinViewModel by lazy {
        val factory = getViewModelFactory(this, getProfileId(intent))
        ViewModelProvider(this, factory).get(ProfilePinViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_pin)

        setUpChildViews()
        setUpObservers()
    }

    private fun setUpChildViews() {
        subHeadingTextView = findViewById(R.id.profile_pin_text_view_sub_heading)
        pinEditText = findViewById(R.id.profile_pin_edit_text_pin)
        cancelButton = findViewById(R.id.profile_pin_button_cancel_profile_authorization)
        authorizeButton = findViewById(R.id.profile_pin_button_authorize_profile)
        progress = findViewById(R.id.profile_pin_progress)

        // Cancel ends the screen with RESULT_CANCELED, so the caller can tell a dismissal apart
        // from a successful authorization.
        cancelButton.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        authorizeButton.setOnClickListener {
            onAuthorizeButtonClicked()
        }
        // Returning true consumes the next action, so the keyboard does not move focus; other
        // actions fall through to default handling.
        pinEditText.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    onAuthorizeButtonClicked()
                    true
                }
                else -> false
            }
        }
        subHeadingTextView.text = getString(R.string.pid_subtitle_profile_pin, getProfileName(intent))
    }

    private fun setUpObservers() {
        // The spinner follows the view model's loading flag, which is true while a PIN check runs.
        viewModel.dataLoadingStatus.observe(this, Observer {
            if (it) {
                progress.visibility = View.VISIBLE
            } else {
                progress.visibility = View.GONE
            }
        })
        // Messages such as a wrong PIN arrive as one-shot events, so a toast is not shown again
        // when observers are added again.
        viewModel.messageEvent.observe(this, EventObserver {
            showToast(it)
        })
        viewModel.profileAuthorizationEvent.observe(this, EventObserver {
            // Success closes the screen with RESULT_OK. A PinError, raised for a PIN of the wrong
            // length, is shown on the input field instead of as a toast.
            when (it) {
                ProfileAuthorizationStatus.Success -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                is ProfileAuthorizationStatus.PinError -> {
                    pinEditText.error = it.errorMessage
                }
            }
        })
    }

    private fun onAuthorizeButtonClicked() {
        viewModel.authorizeProfile(pinEditText.text.toString())
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val REQUEST_CODE = 2

        private const val PROFILE_ID_KEY = "profile_id"
        private const val PROFILE_NAME_KEY = "profile_name"

        /**
         * Each call builds a new service over the shared database instance; ViewModelProvider
         * calls the factory only when it creates a view model.
         */
        private fun getViewModelFactory(context: Context, profileId: Long): ProfilePinViewModel.Factory {
            val database = AlneLioDatabase.getInstance(context)
            val service = ProfileAuthorizationService.Default(database)
            return ProfilePinViewModel.Factory(profileId, service)
        }

        /**
         * Launches need this intent: the subheading requires the name extra, and the id selects
         * the profile the view model authorizes.
         */
        fun getIntent(context: Context, profileId: Long, profileName: String): Intent {
            return Intent(context, ProfilePinActivity::class.java).apply {
                putExtra(PROFILE_ID_KEY, profileId)
                putExtra(PROFILE_NAME_KEY, profileName)
            }
        }

        /**
         * Throws when the name is absent, so onCreate fails while it sets the subheading.
         */
        private fun getProfileName(intent: Intent): String {
            return intent.extras?.getString(PROFILE_NAME_KEY)
                ?: throw IllegalStateException("Profile name must be passed")
        }

        private fun getProfileId(intent: Intent): Long {
            return intent.extras?.getLong(PROFILE_ID_KEY)
                ?: throw IllegalStateException("Profile id must be passed")
        }
    }
}
