/*
 * Shows one stored profile and lets the user generate its key pair, view or upload its public key,
 * and delete it. The companion puts the profile id into the intent and builds a
 * ProfileDetailsViewModel factory from the database-backed storages, the crypto provider, the
 * token generator and the HTTP client. The view model is created lazily and first touched in
 * setUpObservers, after the views are bound. Observers turn LiveData into view visibility, button
 * labels and toasts. Clicks read the latest key-pair status to choose an action, and deletion or a
 * failed load sets a result code and finishes the activity.
 */
package io.alnelio.android.core.profiledetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.alnelio.android.core.R
import io.alnelio.android.core.cryptography.bouncycastle.BouncyCastleECCryptoProvider
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import io.alnelio.android.core.pidtoken.PidTokenGenerator
import io.alnelio.android.core.storage.DatasetStorage
import io.alnelio.android.core.storage.OrganizationPublicKeyStorage
import io.alnelio.android.core.storage.ProfileKeyPairStorage
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.common.util.EventObserver

/**
 * Implements the delete dialog's listener so the dialog can report confirmation back to this
 * activity.
 */
class ViewProfileActivity : AppCompatActivity(), DeleteProfileDialogFragment.DeleteProfileDialogListener {

    companion object {

        private const val PROFILE_ID_KEY = "profile_id"

        /**
         * RESULT_FAILED (250) and RESULT_PROFILE_DELETED (251) differ from Activity.RESULT_OK (-1)
         * and RESULT_CANCELED (0), so the caller can tell all four outcomes apart.
         */
        const val REQUEST_CODE = 200
        const val RESULT_PROFILE_DELETED = 251
        const val RESULT_FAILED = 250

        /**
         * Stores the id under the private key that getProfileId reads, so callers should start the
         * activity through this intent.
         */
        fun getIntent(context: Context, profileId: Long): Intent {
            val intent = Intent(context, ViewProfileActivity::class.java)
            intent.putExtra(PROFILE_ID_KEY, profileId)
            return intent
        }

        /**
         * Builds a new dependency graph on every call. ViewModelProvider uses the factory only
         * when its store has no ProfileDetailsViewModel yet, so after a rotation the existing view
         * model and its tasks are reused.
         */
        private fun getViewModelFactory(context: Context, profileId: Long): ProfileDetailsViewModel.Factory {
            val alneLioDb: AlneLioDatabase = AlneLioDatabase.getInstance(context)
            val profileStorage: ProfileStorage = ProfileStorage.Default(alneLioDb)
            val profileKeyPairStorage: ProfileKeyPairStorage = ProfileKeyPairStorage.Default(alneLioDb)
            val profileKeyPairGenerator: ProfileKeyPairGenerator =
                    ProfileKeyPairGenerator.Default(keyProvider = BouncyCastleECCryptoProvider())
            val generateProfileKeyPairTask =
                    GenerateProfileKeyPairTask(profileStorage, profileKeyPairStorage, profileKeyPairGenerator)
            val uploadProfilePublicKeyTask = UploadProfilePublicKeyTask(
                    profileStorage = profileStorage,
                    profileKeyPairStorage = profileKeyPairStorage,
                    datasetStorage = DatasetStorage.Default(alneLioDb),
                    pidTokenGenerator = PidTokenGenerator.Default(),
                    alneLioECCryptoProvider = BouncyCastleECCryptoProvider(),
                    alneLioHttpClient = OkHttpAlneLioClient.INSTANCE
            )
            val deleteProfileTask = DeleteProfileTask(
                    profileStorage = profileStorage,
                    organizationPublicKeyStorage = OrganizationPublicKeyStorage.Default(alneLioDb)
            )
            return ProfileDetailsViewModel.Factory(
                    profileId,
                    profileStorage,
                    profileKeyPairStorage,
                    generateProfileKeyPairTask,
                    uploadProfilePublicKeyTask,
                    deleteProfileTask)
        }

        /**
         * Throws IllegalStateException when the intent has no extras at all. If extras exist but
         * lack the key, Bundle.getLong returns 0.
         */
        private fun getProfileId(intent: Intent): Long {
            return checkNotNull(intent.extras, { "Profile id must be passed" })
                    .getLong(PROFILE_ID_KEY)
        }
    }

    /**
     * Lazy, because the intent and the ViewModelStore can only be used once the activity is
     * created. The first access happens in onCreate through setUpObservers.
     */
    private val viewModel: ProfileDetailsViewModel by lazy {
        ViewModelProvider(
                this,
                getViewModelFactory(this, getProfileId(intent))
        ).get(ProfileDetailsViewModel::class.java)
    }

    private lateinit var personPlaceHolderImageView: ImageView
    private lateinit var userFullNameTextView: TextView
    private lateinit var organizationNameTextView: TextView
    private lateinit var uploadProfilePublicKeyButton: Button
    private lateinit var profileKeysButton: Button
    private lateinit var progress: ProgressBar
    private lateinit var toolbar: Toolbar

    /**
     * Order matters: the layout must be inflated before findViewById, and the lateinit views must
     * be bound before the observers that write to them are registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_profile)
        setUpToolbar()
        setUpChildViews()
        setUpObservers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.profile_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The delete item only opens a confirmation dialog. Deletion starts later, in
        // onDeleteProfileConfirmed.
        return if (item.itemId == R.id.delete_profile) {
            showDeleteProfileAlertDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The outcome returns through profileState as ProfileState.Deleted, which sets the result and
     * finishes.
     */
    override fun onDeleteProfileConfirmed() {
        viewModel.deleteProfile()
    }

    private fun setUpToolbar() {
        this.toolbar = findViewById(R.id.view_profile_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The up arrow acts like back. Unless setResult was called earlier, the caller receives
     * RESULT_CANCELED.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setUpChildViews() {
        personPlaceHolderImageView = findViewById(R.id.view_profile_image_view_profile_image)
        userFullNameTextView = findViewById(R.id.view_profile_text_view_user_full_name)
        organizationNameTextView = findViewById(R.id.view_profile_text_view_organization_name)
        uploadProfilePublicKeyButton = findViewById(R.id.view_profile_button_upload_profile_public_key)
        profileKeysButton = findViewById(R.id.view_profile_button_profile_keys)
        progress = findViewById(R.id.view_profile_progress)
        profileKeysButton.setOnClickListener { onProfileKeyPairButtonClicked() }
        uploadProfilePublicKeyButton.setOnClickListener { onUploadProfilePublicKeyButtonClicked() }
    }

    private fun setUpObservers() {
        // Loaded fills the texts before showing the views, so stale values are never visible.
        // Loading hides the whole profile, toolbar included, behind the progress bar. Both
        // terminal states end the activity with their own result code.
        viewModel.profileState.observe(this, Observer {
            when (it) {
                is ProfileState.Loaded -> {
                    setProfile(it.profile)
                    hideProgress()
                    showProfile()
                }
                ProfileState.Loading -> {
                    hideProfile()
                    showProgress()
                }
                ProfileState.Deleted -> {
                    setResult(RESULT_PROFILE_DELETED)
                    finish()
                }
                ProfileState.LoadingFailed -> {
                    setResult(RESULT_FAILED)
                    finish()
                }
            }
        })

        // This observer drives the same progress bar as the Loading and Loaded branches above, so
        // whichever LiveData emits last decides its visibility.
        viewModel.dataLoadingStatus.observe(this, Observer { loading ->
            if (loading) {
                progress.visibility = View.VISIBLE
            } else {
                progress.visibility = View.GONE
            }
        })

        // Each message delivered by the view model is shown as a short toast.
        viewModel.messageEvent.observe(this, EventObserver { message -> showToast(message) })

        // The two flags are handled independently. For example, generated=true with
        // publicKeyUploaded=false gives "view public key" and "upload" labels.
        viewModel.profileKeyPairStatus.observe(this, Observer {
            if (it.generated) {
                profileKeysButton.text = getString(R.string.pid_label_view_profile_public_key)
            } else {
                profileKeysButton.text = getString(R.string.pid_label_generate_profile_keys)
            }

            if (it.publicKeyUploaded) {
                uploadProfilePublicKeyButton.text = getString(R.string.pid_label_reupload_profile_key)
            } else {
                uploadProfilePublicKeyButton.text = getString(R.string.pid_label_upload_profile_key)
            }
        })
    }

    private fun setProfile(profile: Profile) {
        supportActionBar?.title = profile.name
        userFullNameTextView.text = profile.userFullName
        organizationNameTextView.text = profile.organizationName
    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progress.visibility = View.GONE
    }

    /**
     * Does nothing while no status has been emitted yet (value is null). When keys exist, the
     * public key string is fetched from the view model and shown in a dialog. Otherwise generation
     * starts, and the new status relabels the button when it arrives.
     */
    private fun onProfileKeyPairButtonClicked() {
        val profileKeyPairStatus = viewModel.profileKeyPairStatus.value
        profileKeyPairStatus?.let {
            if (it.generated) {
                val publicKey = viewModel.getProfilePublicKey()
                showProfilePublicKey(publicKey)
            } else {
                showToast("Generating keypair")
                viewModel.generateProfileKeyPair()
            }
        }
    }

    /**
     * Uploading requires a generated key pair. The first upload and a re-upload differ only in the
     * toast text and call the same view model method.
     */
    private fun onUploadProfilePublicKeyButtonClicked() {
        val profileKeyPairStatus = viewModel.profileKeyPairStatus.value
        profileKeyPairStatus?.let {
            if (it.generated) {
                if (it.publicKeyUploaded) {
                    showToast("Re-uploading profile public key")
                } else {
                    showToast("Uploading profile public key")
                }
                viewModel.uploadedProfilePublicKey()
            } else {
                showToast("Please generate profile keypair")
            }
        }
    }

    private fun showDeleteProfileAlertDialog() {
        val deleteProfileDialogFragment = DeleteProfileDialogFragment.newInstance()
        // The tag identifies this dialog in the support fragment manager.
        deleteProfileDialogFragment.show(supportFragmentManager, "DeleteProfileDialog")
    }

    private fun showProfilePublicKey(publicKey: String) {
        val profilePublicKeyDialogFragment = ProfilePublicKeyDialogFragment.newInstance(publicKey)
        // Passes the key text to the dialog through its newInstance factory.
        profilePublicKeyDialogFragment.show(supportFragmentManager, "ProfilePublicKeyDialog")
    }

    /**
     * Hiding the toolbar also hides the delete menu item, so deletion can't be requested while the
     * profile is loading.
     */
    private fun hideProfile() {
        toolbar.visibility = View.GONE
        personPlaceHolderImageView.visibility = View.GONE
        userFullNameTextView.visibility = View.GONE
        organizationNameTextView.visibility = View.GONE
        uploadProfilePublicKeyButton.visibility = View.GONE
        profileKeysButton.visibility = View.GONE
    }

    private fun showProfile() {
        toolbar.visibility = View.VISIBLE
        personPlaceHolderImageView.visibility = View.VISIBLE
        userFullNameTextView.visibility = View.VISIBLE
        organizationNameTextView.visibility = View.VISIBLE
        uploadProfilePublicKeyButton.visibility = View.VISIBLE
        profileKeysButton.visibility = View.VISIBLE
    }

    /**
     * Uses the activity as the context, so toasts are tied to this screen's lifetime.
     */
    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
