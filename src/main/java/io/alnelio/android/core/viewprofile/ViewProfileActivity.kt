/*
 * Shows one stored profile, whose id comes from the launch intent, and finishes with a result code
 * when loading fails or the profile is deleted. A ViewModel drives the screen through LiveData:
 * uiState switches between the progress bar and the fragment container, processing toggles the
 * progress bar on its own, userMessage becomes toasts, deleteProfileEvent ends the activity, and
 * profilePinEvent swaps a pin-entry fragment in and out over the details fragment. Input from the
 * pin fragment comes back through a fragment result listener and goes either to the ViewModel or
 * to closing the pin screen. The views must be looked up before the observers are registered,
 * because the observer callbacks touch them.
 */
package io.alnelio.android.core.viewprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import io.alnelio.android.core.R
import io.alnelio.android.core.common.domain.adapter.AndroidSecureIdProvider
import io.alnelio.android.core.common.domain.adapter.DatasetDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.DefaultProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.adapter.OrganizationPublicKeyDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.ProfileDataEncryptionService
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.ProfileKeyPairDatabaseAdapter
import io.alnelio.android.core.common.util.EventObserver
import io.alnelio.android.core.cryptography.SHA256withECDSA
import io.alnelio.android.core.cryptography.Secp256k1ECKeyPairGenerator
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import io.alnelio.android.core.profilepin.ProfilePinFragment
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.viewprofile.adapter.DefaultProfilePublicKeyUploader
import io.alnelio.android.core.viewprofile.domain.DeleteProfileImpl
import io.alnelio.android.core.viewprofile.domain.GenerateProfileKeyPairImpl
import io.alnelio.android.core.viewprofile.domain.UploadProfilePublicKeyImpl
import io.alnelio.android.core.viewprofile.domain.ViewProfileImpl
import io.alnelio.android.core.viewprofile.ui.ProfileDetailsFragment
import io.alnelio.android.core.viewprofile.ui.ProfilePinEvent
import io.alnelio.android.core.viewprofile.ui.ViewProfileUiState
import io.alnelio.android.core.viewprofile.ui.ViewProfileViewModel

class ViewProfileActivity : AppCompatActivity() {

    /**
     * Built on first access, which happens in setUpViewModelObservers during onCreate, when the
     * intent is already available. The factory graph is rebuilt for every activity instance, but
     * ViewModelProvider hands back the existing ViewModel after a configuration change, so the
     * factory is only used the first time.
     */
    private val viewModel: ViewProfileViewModel by lazy {
        val viewModelFactory = getViewModelFactory(
            context = this,
            profileId = intent.getProfileId(),
        )
        ViewModelProvider(this, viewModelFactory)
            .get(ViewProfileViewModel::class.java)
    }

    /**
     * Both views are assigned in setUpChildViews; reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentContainerView: FragmentContainerView
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_profile)
        // The views are found first so that observer callbacks, which can fire as soon as the
        // activity starts, never see unassigned lateinit views.
        setUpChildViews()
        setUpViewModelObservers()
        setProfilePinListener()
    }

    /**
     * Sends the toolbar up arrow through back handling, so while the pin fragment is on the back
     * stack it returns to the details fragment instead of leaving the screen; returning true marks
     * the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setUpChildViews() {
        fragmentContainerView = findViewById(R.id.view_profile_fragment_container_view)
        progress = findViewById(R.id.view_profile_progress_bar)
    }

    private fun setUpViewModelObservers() {
        viewModel.uiState.observe(
            this,
            Observer { uiState ->
                when (uiState) {
                    // The container is hidden during loading, so only the progress bar is visible.
                    ViewProfileUiState.LoadingProfile -> {
                        hideFragmentContainerView()
                        showProgress()
                    }
                    // The container becomes visible before the details fragment is added;
                    // showProfileDetails skips the add if the fragment already exists.
                    ViewProfileUiState.ProfileLoaded -> {
                        hideProgress()
                        showFragmentContainerView()
                        showProfileDetails()
                    }
                    // The caller receives RESULT_FAILED (250), and no error is shown here.
                    ViewProfileUiState.ProfileLoadingFailed -> {
                        setResult(RESULT_FAILED)
                        finish()
                    }
                }
            }
        )
        // This runs independently of uiState, so long operations after loading show the progress
        // bar over the already visible details.
        viewModel.processing.observe(
            this,
            Observer { processing ->
                if (processing) {
                    showProgress()
                } else {
                    hideProgress()
                }
            }
        )
        // Each message the ViewModel emits is shown as a short toast.
        viewModel.userMessage.observe(
            this,
            EventObserver {
                showToast(it)
            }
        )
        // The caller receives RESULT_PROFILE_DELETED (251) so it can react to the deletion.
        viewModel.deleteProfileEvent.observe(
            this,
            EventObserver {
                setResult(RESULT_PROFILE_DELETED)
                finish()
            }
        )
        // The ViewModel decides when the pin screen opens and closes; the activity only performs
        // the fragment transactions.
        viewModel.profilePinEvent.observe(
            this,
            EventObserver { event ->
                when (event) {
                    is ProfilePinEvent.RequestProfilePin -> {
                        openProfilePinScreen(event.profileId, event.profileName)
                    }
                    ProfilePinEvent.CloseProfilePin -> {
                        exitProfilePinScreen()
                    }
                    // The pin screen stays open so the user can try again.
                    ProfilePinEvent.WrongPinEntered -> {
                        // do nothing.
                    }
                }
            }
        )
    }

    private fun showProfileDetails() {
        // After a configuration change the restored details fragment stays; no second one is added.
        if (supportFragmentManager.findFragmentByTag(TAG_PROFILE_DETAILS_FRAGMENT) != null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.view_profile_fragment_container_view,
            ProfileDetailsFragment.newInstance(),
            TAG_PROFILE_DETAILS_FRAGMENT
        )
        transaction.setReorderingAllowed(true)
        transaction.commit()
    }

    /**
     * Replaces whatever is in the container with the pin fragment and records the step under a
     * named back stack entry, so exitProfilePinScreen can return to the details fragment.
     */
    private fun openProfilePinScreen(profileId: Long, profileName: String) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.view_profile_fragment_container_view,
            ProfilePinFragment.newInstance(profileId, profileName),
            TAG_PROFILE_PIN_FRAGMENT
        )
        transaction.setReorderingAllowed(true)
        transaction.addToBackStack(BACK_STACK_STATE_PROFILE_DETAILS)
        transaction.commit()
    }

    /**
     * Inclusive pop of the named entry removes the pin fragment and any later entries, bringing
     * the details fragment back at once; if the entry is absent, nothing is popped.
     */
    private fun exitProfilePinScreen() {
        supportFragmentManager.popBackStackImmediate(
            BACK_STACK_STATE_PROFILE_DETAILS,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progress.visibility = View.GONE
    }

    private fun showFragmentContainerView() {
        fragmentContainerView.visibility = View.VISIBLE
    }

    private fun hideFragmentContainerView() {
        fragmentContainerView.visibility = View.GONE
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Registered with the activity as lifecycle owner, so results are delivered only while it is
     * at least started. The request key must match the one the pin fragment uses when it sets its
     * result.
     */
    private fun setProfilePinListener() {
        supportFragmentManager.setFragmentResultListener(
            "request_profile_pin",
            this
        ) { _, bundle ->
            val profilePin = bundle.getString("result_profile_pin")
            // A non-null pin is passed to the ViewModel for checking; a missing pin is treated as
            // cancellation and closes the pin screen.
            if (profilePin != null) {
                viewModel.onProfilePinEntered(profilePin)
            } else {
                exitProfilePinScreen()
            }
        }
    }

    /**
     * REQUEST_CODE and the two result codes form the contract with the activity that launches this
     * screen for a result.
     */
    companion object {
        const val REQUEST_CODE = 200
        const val RESULT_PROFILE_DELETED = 251
        const val RESULT_FAILED = 250
        private const val BACK_STACK_STATE_PROFILE_DETAILS = "profile_details"
        private const val TAG_PROFILE_DETAILS_FRAGMENT = "profileDetailsFragment"
        private const val TAG_PROFILE_PIN_FRAGMENT = "profilePinFragment"
        private const val PROFILE_ID_KEY = "profile_id"

        /**
         * Callers should start the screen through this method so the profile id extra is always
         * set.
         */
        fun getIntent(context: Context, profileId: Long): Intent {
            return Intent(context, ViewProfileActivity::class.java).apply {
                putExtra(PROFILE_ID_KEY, profileId)
            }
        }

        private fun Intent.getProfileId(): Long {
            // Throws IllegalStateException when the intent carries no extras at all.
            return extras?.getLong(PROFILE_ID_KEY) ?: error("Profile id must be passed")
        }

        private fun getViewModelFactory(
            context: Context,
            profileId: Long,
        ): ViewProfileViewModel.Factory {
            // One database instance supplies every DAO below, so all adapters work on the same
            // storage.
            val database = AlneLioDatabase.getInstance(context)
            // Each use case gets its own adapter objects over the shared DAOs. Key pair generation
            // and public key upload both take an encryption key provider backed by
            // AndroidSecureIdProvider for this context. The upload also gets ECDSA signing and the
            // shared OkHttp client instance.
            return ViewProfileViewModel.Factory(
                profileId = profileId,
                viewProfile = ViewProfileImpl(
                    profileDatabaseAdapter = ProfileDatabaseAdapter(
                        profileDao = database.profileDao()
                    ),
                    profileKeyPairDatabaseAdapter = ProfileKeyPairDatabaseAdapter(
                        profileKeyPairDao = database.profileKeyPairDao()
                    )
                ),
                deleteProfile = DeleteProfileImpl(
                    profileDatabase = ProfileDatabaseAdapter(
                        profileDao = database.profileDao()
                    ),
                    organizationPublicKeyDatabase = OrganizationPublicKeyDatabaseAdapter(
                        organizationPublicKeyDao = database.organizationPublicKeyDao(),
                    )
                ),
                generateProfileKeyPair = GenerateProfileKeyPairImpl(
                    profileDatabase = ProfileDatabaseAdapter(
                        profileDao = database.profileDao(),
                    ),
                    profileDataEncryption = ProfileDataEncryptionService(),
                    ecKeyPairGenerator = Secp256k1ECKeyPairGenerator(),
                    profileKeyPairDatabase = ProfileKeyPairDatabaseAdapter(
                        profileKeyPairDao = database.profileKeyPairDao()
                    ),
                    profileEncryptionKeyProvider = DefaultProfileEncryptionKeyProvider(
                        deviceIdProvider = AndroidSecureIdProvider(context)
                    )
                ),
                uploadProfilePublicKey = UploadProfilePublicKeyImpl(
                    profileDatabaseAdapter = ProfileDatabaseAdapter(
                        profileDao = database.profileDao(),
                    ),
                    datasetDatabase = DatasetDatabaseAdapter(
                        datasetDao = database.datasetDao()
                    ),
                    profileKeyPairDatabaseAdapter = ProfileKeyPairDatabaseAdapter(
                        profileKeyPairDao = database.profileKeyPairDao(),
                    ),
                    profileDataEncryptionService = ProfileDataEncryptionService(),
                    digitalSignature = SHA256withECDSA(),
                    profilePublicKeyUploader = DefaultProfilePublicKeyUploader(
                        alneLioHttpClient = OkHttpAlneLioClient.INSTANCE
                    ),
                    encryptionKeyProvider = DefaultProfileEncryptionKeyProvider(
                        deviceIdProvider = AndroidSecureIdProvider(context)
                    )
                ),
            )
        }
    }
}
