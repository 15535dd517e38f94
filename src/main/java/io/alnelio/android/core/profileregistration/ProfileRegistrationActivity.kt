/*
 * Hosts the profile registration flow in one fragment container, swapping screens as the view
 * model emits status events. The view model is built lazily from a factory that wires an
 * HTTP-backed registration service and a save task over profile, dataset and organization public
 * key storage, all sharing one database object. ADDING shows the add form, ADDED moves to
 * verification and VERIFIED moves to saving. SAVED or CANCELLED finish the activity with an OK or
 * cancelled result. Callers start it through getIntent.
 */
package io.alnelio.android.core.profileregistration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import io.alnelio.android.core.R
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import io.alnelio.android.core.profileregistration.add.AddProfileFragment
import io.alnelio.android.core.profileregistration.save.SaveProfileFragment
import io.alnelio.android.core.profileregistration.verify.VerifyProfileFragment
import io.alnelio.android.core.storage.DatasetStorage
import io.alnelio.android.core.storage.OrganizationPublicKeyStorage
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.common.util.EventObserver

class ProfileRegistrationActivity : AppCompatActivity() {
    /**
     * Created on first access, which happens in onCreate; because ViewModelProvider is scoped to
     * this activity, the same instance and its registration state survive configuration changes.
     */
    private val viewModel: ProfileRegistrationViewModel
            by lazy {
                ViewModelProvider(this, getViewModelFactory(this))
                        .get(ProfileRegistrationViewModel::class.java)
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_registration)
        // Observed with the activity as lifecycle owner, so status handling is tied to the
        // activity's lifecycle and stops when it is destroyed.
        viewModel.profileRegistrationEvent.observe(this, EventObserver { status ->
            when (status) {
                ProfileRegistrationStatus.ADDING -> {
                    showAddProfileForm()
                }
                ProfileRegistrationStatus.ADDED -> {
                    navigateToProfileVerificationScreen()
                }
                ProfileRegistrationStatus.VERIFIED -> {
                    navigateToSaveProfileScreen()
                }
                ProfileRegistrationStatus.SAVED -> {
                    // The result code tells the launching screen whether registration completed or
                    // was cancelled.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                ProfileRegistrationStatus.CANCELLED -> {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        })
    }

    /**
     * Routes the toolbar up button through back handling, so from verification it pops back to the
     * add form just like the system back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun showAddProfileForm() {
        // Uses add with no back stack entry, so pressing back on the add form finishes the
        // activity instead of leaving an empty container.
        supportFragmentManager.beginTransaction()
                .add(R.id.profile_registration_fragment_container,
                        AddProfileFragment.newInstance(),
                        TAG_ADD_PROFILE_FRAGMENT)
                .commit()
    }

    private fun navigateToProfileVerificationScreen() {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.profile_registration_fragment_container,
                    VerifyProfileFragment.newInstance(),
                    TAG_VERIFY_PROFILE_FRAGMENT)
            // Recording this replace lets back return from verification to the add form.
            addToBackStack(BACK_STACK_STATE_ADD_PROFILE)
        }.commit()
    }

    private fun navigateToSaveProfileScreen() {
        // Unlike the verify step, this replace is not recorded on the back stack.
        supportFragmentManager.beginTransaction()
                .replace(R.id.profile_registration_fragment_container,
                        SaveProfileFragment.newInstance(),
                        TAG_SAVE_PROFILE_FRAGMENT)
                .commit()
    }

    companion object {
        /**
         * Public request code for callers launching this activity for a result.
         */
        const val REQUEST_CODE = 100

        private const val TAG_ADD_PROFILE_FRAGMENT = "addProfileFragment"
        private const val TAG_VERIFY_PROFILE_FRAGMENT = "verifyProfileFragment"
        private const val TAG_SAVE_PROFILE_FRAGMENT = "saveProfileFragment"
        private const val BACK_STACK_STATE_ADD_PROFILE = "add_profile"

        /**
         * Builds a fresh factory on each call; the three storages share the database object
         * returned by AlneLioDatabase.getInstance, and the service uses the shared OkHttp client
         * instance.
         */
        private fun getViewModelFactory(context: Context): ProfileRegistrationViewModel.Factory {
            val database = AlneLioDatabase.getInstance(context)
            return ProfileRegistrationViewModel.Factory(
                    profileRegistrationService = ProfileRegistrationService.Default(OkHttpAlneLioClient.INSTANCE),
                    saveProfileTask = SaveProfileTask(
                            ProfileStorage.Default(database),
                            DatasetStorage.Default(database),
                            OrganizationPublicKeyStorage.Default(database)
                    )
            )
        }

        fun getIntent(context: Context): Intent {
            return Intent(context, ProfileRegistrationActivity::class.java)
        }
    }
}
