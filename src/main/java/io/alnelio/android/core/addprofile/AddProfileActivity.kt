/*
 * Runs the add-profile flow. It builds an AddProfileViewModel from the mode carried in the
 * launching intent, then reacts to the view model's events by swapping fragments in one container,
 * opening a QR scanner, showing toasts or a progress bar, and finishing. Control flows from the
 * view model to this activity through LiveData observers, and the scan result returns through
 * onActivityResult to the view model. The activity ends with RESULT_OK only after the success
 * bottom sheet is accepted, and with RESULT_CANCELED on abort or a cancelled scan.
 */
package io.alnelio.android.core.addprofile

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider

import com.google.zxing.integration.android.IntentIntegrator

import io.alnelio.android.core.R
import io.alnelio.android.core.addprofile.adapter.ProfileRegistrationAdapter
import io.alnelio.android.core.addprofile.adapter.ProfileVerificationAdapter
import io.alnelio.android.core.addprofile.domain.DefaultAddProfileDataParser
import io.alnelio.android.core.addprofile.domain.RegisterProfileImpl
import io.alnelio.android.core.addprofile.domain.SaveProfileImpl
import io.alnelio.android.core.addprofile.domain.VerifyProfileImpl
import io.alnelio.android.core.addprofile.ui.AddProfileEvent
import io.alnelio.android.core.addprofile.ui.AddProfileSuccessBottomSheet
import io.alnelio.android.core.addprofile.ui.AddProfileViewModel
import io.alnelio.android.core.addprofile.ui.register.RegisterProfileFragment
import io.alnelio.android.core.addprofile.ui.save.SaveProfileFragment
import io.alnelio.android.core.addprofile.ui.verify.VerifyProfileFragment
import io.alnelio.android.core.common.domain.adapter.AndroidSecureIdProvider
import io.alnelio.android.core.common.domain.adapter.DatasetDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.DefaultProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.adapter.OrganizationPublicKeyDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.ProfileDataEncryptionService
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.common.util.EventObserver
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import io.alnelio.android.core.storage.db.AlneLioDatabase

/**
 * Activity that handles profile registration.
 */
internal class AddProfileActivity : AppCompatActivity(), AddProfileSuccessBottomSheet.AddProfileSuccessBottomSheetListener {

    private lateinit var progressBar: ProgressBar

    /**
     * Built lazily on first access, after intent is set. The mode is read from it here, and
     * ViewModelProvider hands back the existing instance across configuration changes, so the
     * factory only matters on first creation.
     */
    private val viewModel: AddProfileViewModel by lazy {
        val factory = getViewModelFactory(this, getAddProfileMode(intent))
        ViewModelProvider(this, factory).get(AddProfileViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_profile)
        // Must run before the observers are set up, because the processing observer writes to the
        // lateinit progressBar, which throws if it is still unassigned.
        setUpChildViews()
        // First use of viewModel here, which triggers its lazy creation and so the mode check on
        // the intent.
        setUpViewModelObservers()
    }

    /**
     * Called by the success bottom sheet; this is the only path that returns RESULT_OK.
     */
    override fun onAddProfileSuccessAccepted() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the scanner's request is handled here; any other request code goes to the
        // superclass.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            when (resultCode) {
                RESULT_OK -> {
                    val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                    // The scanned text is handed to the view model, which decides the next step
                    // through its events.
                    viewModel.onAddProfileQRScanned(result.contents!!)
                }
                // A cancelled scan ends the whole flow, not just the scanner. Other result codes
                // are ignored.
                RESULT_CANCELED -> abortAddProfile()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setUpChildViews() {
        progressBar = findViewById(R.id.add_profile_progress_indicator)
    }

    private fun setUpViewModelObservers() {
        // true shows the bar; false uses GONE, so the bar takes no layout space while hidden.
        viewModel.processing.observe(this) { processing ->
            if (processing) {
                showProgress()
            } else {
                hideProgress()
            }
        }
        viewModel.userMessage.observe(this, EventObserver(::showToast))
        // Verify and save replace the current fragment, ProfileSaved shows the blocking success
        // sheet, and Abort finishes with RESULT_CANCELED.
        viewModel.addProfileEvent.observe(
            this,
            EventObserver { addProfileEvent ->
                when (addProfileEvent) {
                    AddProfileEvent.VerifyProfile -> openProfileVerificationScreen()
                    AddProfileEvent.SaveProfile -> openSaveProfileScreen()
                    AddProfileEvent.ProfileSaved -> showSuccessDialog()
                    AddProfileEvent.Abort -> abortAddProfile()
                }
            }
        )
        // The view model picks the first step: either the scanner here or the registration form
        // below.
        viewModel.scanQrCodeEvent.observe(this, EventObserver { openQRScanner() })
        viewModel.showProfileFormEvent.observe(this, EventObserver { openProfileRegistrationScreen() })
    }

    private fun abortAddProfile() {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun openQRScanner() {
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        integrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
        integrator.setBeepEnabled(true)
        integrator.setBarcodeImageEnabled(false)
        integrator.initiateScan()
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun openProfileRegistrationScreen() {
        supportFragmentManager.commit {
            // add rather than replace, because the registration form is the first fragment put
            // into the empty container.
            add(R.id.add_profile_fragment_container, RegisterProfileFragment.newInstance(), TAG_REGISTER_PROFILE_FRAGMENT)
            setReorderingAllowed(true)
        }
    }

    private fun openProfileVerificationScreen() {
        supportFragmentManager.commit {
            replace(R.id.add_profile_fragment_container, VerifyProfileFragment.newInstance(), TAG_VERIFY_PROFILE_FRAGMENT)
            setReorderingAllowed(true)
            // In manual mode the swap is put on the back stack, so back returns to the
            // registration form. After a QR scan there is no form to return to, so no entry is
            // recorded.
            if (viewModel.addProfileMode == AddProfileMode.MANUAL) {
                addToBackStack(BACK_STACK_STATE_REGISTER_PROFILE)
            }
        }
    }

    private fun openSaveProfileScreen() {
        supportFragmentManager.commit {
            // No back stack entry here, so back does not return to the verification screen once
            // saving starts.
            replace(R.id.add_profile_fragment_container, SaveProfileFragment.newInstance(), TAG_SAVE_PROFILE_FRAGMENT)
            setReorderingAllowed(true)
        }
    }

    private fun showSuccessDialog() {
        val bottomSheet = AddProfileSuccessBottomSheet.newInstance()
        // Not cancelable, so the user has to accept it, which reaches onAddProfileSuccessAccepted
        // and RESULT_OK.
        bottomSheet.isCancelable = false
        bottomSheet.show(supportFragmentManager, TAG_ADD_PROFILE_SUCCESS_BOTTOM_SHEET)
    }

    companion object {
        const val REQUEST_CODE = 100
        const val MODE_QR_SCAN = 101
        const val MODE_MANUAL = 102
        /**
         * Key under which getIntent stores the mode and getAddProfileMode reads it back.
         */
        const val EXTRA_ADD_PROFILE_MODE = "alnelio.intent.extra.ADD_PROFILE_MODE"

        private const val TAG_REGISTER_PROFILE_FRAGMENT = "registerProfileFragment"
        private const val TAG_VERIFY_PROFILE_FRAGMENT = "verifyProfileFragment"
        private const val TAG_SAVE_PROFILE_FRAGMENT = "saveProfileFragment"
        private const val TAG_ADD_PROFILE_SUCCESS_BOTTOM_SHEET = "addProfileSuccessBottomSheet"
        private const val TAG_ADD_PROFILE_OPTIONS_DIALOG_FRAGMENT = "addProfileOptionsDialogFragment"

        /**
         * Name of the back stack entry pushed when verification follows the manual form.
         */
        private const val BACK_STACK_STATE_REGISTER_PROFILE = "register_profile"

        /**
         * Each call builds fresh adapters over the shared AlneLioDatabase instance and the shared
         * OkHttp client. Registration gets both the network adapter and a profile database
         * adapter. Saving gets the profile, dataset and organization public key stores plus an
         * encryption service, with a key provider built on the device's secure id.
         */
        private fun getViewModelFactory(context: Context, addProfileMode: AddProfileMode) : AddProfileViewModel.Factory {
            val db = AlneLioDatabase.getInstance(context)
            val registerProfileUseCase = RegisterProfileImpl(
                ProfileRegistrationAdapter(OkHttpAlneLioClient.INSTANCE),
                ProfileDatabaseAdapter(db.profileDao())
            )
            val verifyProfileUseCase = VerifyProfileImpl(ProfileVerificationAdapter(OkHttpAlneLioClient.INSTANCE))
            val saveProfileUseCase = SaveProfileImpl(
                ProfileDatabaseAdapter(db.profileDao()),
                DatasetDatabaseAdapter(db.datasetDao()),
                OrganizationPublicKeyDatabaseAdapter(db.organizationPublicKeyDao()),
                ProfileDataEncryptionService(),
                DefaultProfileEncryptionKeyProvider(AndroidSecureIdProvider(context))
            )
            val profileDataParser = DefaultAddProfileDataParser()

            return AddProfileViewModel.Factory(addProfileMode, registerProfileUseCase, verifyProfileUseCase, saveProfileUseCase, profileDataParser)
        }

        /**
         * Missing extras or a missing mode throws IllegalStateException. This happens during lazy
         * view model creation in onCreate, so the activity cannot start without the mode.
         */
        private fun getAddProfileMode(intent: Intent): AddProfileMode =
            intent.extras?.getParcelable<AddProfileMode>(EXTRA_ADD_PROFILE_MODE)
                ?: error("Mode must be passed")

        fun getIntent(context: Context, mode: AddProfileMode) = Intent(context, AddProfileActivity::class.java).apply {
            // An enum is both Serializable and Parcelable, so the cast picks the Parcelable
            // overload of putExtra, which getParcelable reads back.
            putExtra(EXTRA_ADD_PROFILE_MODE, mode as Parcelable)
        }
    }
}
