/*
 * Runs the home screen. It observes MainViewModel and swaps the fragment in
 * home_fragment_container_view between NoProfileFragment and AllProfilesFragment, and it also
 * toggles the progress bar and shows toasts. One-shot events from the view model launch the add
 * profile, view profile and swift login screens. The first two are started for a result, and a
 * successful add or a deletion calls loadRegisteredProfiles again, which feeds new values back
 * through the same observers. The view model is built lazily from a factory holding AlneLio, and
 * the fragments reach the same instance through the activity.
 */
package io.alnelio.vr5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import io.alnelio.android.core.AlneLio
import io.alnelio.android.core.addprofile.AddProfileActivity
import io.alnelio.android.core.addprofile.AddProfileMode
import io.alnelio.android.core.common.util.EventObserver
import io.alnelio.android.core.swiftlogin.SwiftLoginActivity
import io.alnelio.android.core.viewprofile.ViewProfileActivity
import kotlinx.coroutines.Dispatchers

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in setUpViews. The loading observer reads it, so it must be set before any observer
     * can fire.
     */
    private lateinit var progressIndicator: ProgressBar

    /**
     * Created on first access, which happens in setUpObservers during onCreate. The fragments get
     * it with activityViewModels and no factory, so they rely on this instance already being in
     * the activity's store.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProvider(this, getViewModelFactory(this))[MainViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Views come first so progressIndicator exists before any observer touches it.
        setUpViews()
        setUpObservers()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request codes must match the ones passed to startActivityForResult below. Any other
        // code goes to super.
        when (requestCode) {
            // Result of the add profile screen
            AddProfileActivity.REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        showToast("Profile added")
                        // Reloading sends the new profile to the profiles and uiState observers.
                        // Any result code other than OK or CANCELED is ignored here.
                        viewModel.loadRegisteredProfiles()
                    }
                    Activity.RESULT_CANCELED -> {
                        showToast("Profile registration cancelled")
                    }
                }
            }
            // Result of the view profile screen
            ViewProfileActivity.REQUEST_CODE -> {
                when (resultCode) {
                    // The view profile screen reports a deletion or a failure. Only a deletion
                    // reloads the list. Any other result code is ignored.
                    ViewProfileActivity.RESULT_PROFILE_DELETED -> {
                        showToast("Profile deleted")
                        viewModel.loadRegisteredProfiles()
                    }
                    ViewProfileActivity.RESULT_FAILED -> {
                        showToast("Cannot show profile details")
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setUpViews() {
        progressIndicator = findViewById(R.id.home_progress_indicator)
    }

    private fun setUpObservers() {
        viewModel.userMessage.observe(this, EventObserver {
            showToast(it)
        })
        viewModel.dataLoadingStatus.observe(this) { loading ->
            if (loading) showProgress() else hideProgress()
        }
        // An empty list shows the no-profile view. A non-empty list replaces the container only
        // when the first fragment is not an AllProfilesFragment, so reloading 3 profiles while the
        // list is showing keeps the existing fragment.
        viewModel.profiles.observe(this) { profiles ->
            if (profiles.isEmpty()) {
                showNoProfileView()
            } else {
                if (supportFragmentManager.fragments.isEmpty()
                    || supportFragmentManager.fragments[0] !is AllProfilesFragment
                ) {
                    showAllProfiles()
                }
            }
        }
        viewModel.addProfileEvent.observe(this, EventObserver { mode ->
            startAddProfileActivity(mode)
        })
        viewModel.openProfileEvent.observe(this, EventObserver { profileId ->
            openProfileScreen(profileId)
        })
        // Each load sets this as well as profiles. NoProfile shows the empty view, and Profiles
        // replaces the container with a new AllProfilesFragment on every delivery. Any other state
        // leaves the container as it is.
        viewModel.uiState.observe(this) { uiState ->
            if (uiState == HomeScreenUiState.NoProfile) {
                showNoProfileView()
            } else if (uiState is HomeScreenUiState.Profiles) {
                showAllProfiles()
            }
        }
        viewModel.startSwiftLoginEvent.observe(this, EventObserver {
            startSwiftLoginActivity()
        })
    }

    private fun showNoProfileView() {
        // replace removes whatever fragment the container holds, and the tag names the one being
        // added.
        supportFragmentManager.commit {
            setReorderingAllowed(true)
            replace(
                R.id.home_fragment_container_view,
                NoProfileFragment.newInstance(),
                TAG_NO_PROFILE_FRAGMENT
            )
        }
    }

    private fun showAllProfiles() {
        supportFragmentManager.commit {
            setReorderingAllowed(true)
            replace(
                R.id.home_fragment_container_view,
                AllProfilesFragment.newInstance(),
                TAG_ALL_PROFILES_FRAGMENT
            )
        }
    }

    private fun showProgress() {
        progressIndicator.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressIndicator.visibility = View.GONE
    }

    /**
     * Uses the application context so the toast does not hold on to the activity.
     */
    private fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    private fun startAddProfileActivity(mode: AddProfileMode) {
        val intent = AddProfileActivity.getIntent(this, mode)
        // The request code sends the outcome to the AddProfileActivity branch of onActivityResult.
        startActivityForResult(intent, AddProfileActivity.REQUEST_CODE)
    }

    private fun openProfileScreen(profileId: Long) {
        val intent = ViewProfileActivity.getIntent(this, profileId)
        // The request code sends the deleted or failed outcome back to onActivityResult.
        startActivityForResult(intent, ViewProfileActivity.REQUEST_CODE)
    }

    private fun startSwiftLoginActivity() {
        // Started without a result, so returning from it does not reload the profiles.
        startActivity(SwiftLoginActivity.getIntent(this))
    }

    companion object {
        private const val TAG_NO_PROFILE_FRAGMENT = "noProfileFragment"
        private const val TAG_ALL_PROFILES_FRAGMENT = "allProfilesFragment"

        fun getIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        /**
         * This uses the application context, not the activity. The view model holding AlneLio
         * outlives the activity across configuration changes. AlneLio calls back on the main
         * thread, where the view model sets its LiveData values.
         */
        private fun getViewModelFactory(context: Context): MainViewModel.Factory {
            return MainViewModel.Factory(
                AlneLio(context.applicationContext, Dispatchers.Main)
            )
        }
    }
}
