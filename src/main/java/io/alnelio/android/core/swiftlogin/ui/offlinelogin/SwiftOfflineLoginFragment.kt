/*
 * Runs the offline login screen as a state machine driven by SwiftOfflineLoginViewModel, which is
 * built from the token in the arguments. Each uiState either shows the profile picker dialog,
 * pushes ProfilePinFragment into the child container, or closes the PIN screen and shows the login
 * code dialog. The child screens report back through two paths. The listener interfaces carry the
 * code dialog and profile picker results, and a fragment result carries the PIN. Completion,
 * cancellation and failure go to the hosting activity, which must be a SwiftLoginActivity or the
 * cast throws. Each show step checks its fragment tag first, so a repeated state doesn't stack
 * duplicate screens.
 */
package io.alnelio.android.core.swiftlogin.ui.offlinelogin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import io.alnelio.android.core.R
import io.alnelio.android.core.common.domain.adapter.AndroidSecureIdProvider
import io.alnelio.android.core.common.domain.adapter.DefaultProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.adapter.ProfileDataEncryptionService
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.ProfileKeyPairDatabaseAdapter
import io.alnelio.android.core.common.util.EventObserver
import io.alnelio.android.core.cryptography.BouncyCastleECIES
import io.alnelio.android.core.profilepin.ProfilePinFragment
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.swiftlogin.SwiftLoginActivity
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.GetProfilesEligibleForCurrentOfflineLoginImpl
import io.alnelio.android.core.swiftlogin.domain.offlinelogin.SwiftOfflineLoginImpl
import io.alnelio.android.core.swiftlogin.ui.common.SelectSwiftLoginProfileDialogFragment
import io.alnelio.android.core.swiftlogin.ui.common.SelectSwiftLoginProfileDialogFragment.SelectSwiftLoginProfileListener
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginProfile
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginUiToken.SwiftOfflineLoginUiToken
import io.alnelio.android.core.swiftlogin.ui.offlinelogin.OfflineLoginCodeDialogFragment.OfflineLoginCodeDialogListener

/**
 * UI to perform offline login
 * */
class SwiftOfflineLoginFragment : Fragment(),
    OfflineLoginCodeDialogListener,
    SelectSwiftLoginProfileListener {

    /**
     * The factory runs only when the view model is first created; later accesses, including after
     * rotation, reuse the existing one. Missing arguments throw at that first access.
     */
    private val viewModel by viewModels<SwiftOfflineLoginViewModel> {
        val data = arguments ?: throw IllegalStateException("Swift offline login data must be passed")
        getViewModelFactory(
            requireContext(),
            data.getSwiftOfflineLoginToken()
        )
    }

    /// Child views
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is registered in onCreate so that a PIN result delivered after recreation
        // still reaches a live listener.
        setProfilePinListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_swift_offline_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpChildViews(view)
        setUpViewModelObservers()
    }

    /**
     * The code dialog reports here both on OK and on cancel, so either one ends the login as
     * complete.
     */
    override fun onLoginCodeRead() {
        (requireActivity() as SwiftLoginActivity).onSwiftLoginComplete()
    }

    override fun onSwiftLoginProfileSelected(swiftLoginProfile: SwiftLoginProfile) =
        viewModel.onProfileForLoginSelected(swiftLoginProfile)

    override fun onSelectSwiftLoginProfileCancelled() {
        (requireActivity() as SwiftLoginActivity).onSwiftLoginCancelled()
    }

    private fun setUpChildViews(view: View) {
        progressBar = view.findViewById(R.id.swift_offline_login_progress_indicator)
    }

    private fun setUpViewModelObservers() {
        viewModel.processing.observe(viewLifecycleOwner) { processing ->
            if (processing) showProgress() else hideProgress()
        }

        viewModel.userMessage.observe(viewLifecycleOwner, EventObserver { message ->
            showToast(message)
        })

        // Bound to viewLifecycleOwner; LiveData delivers the current state again to each new view,
        // which reruns the matching branch, so a screen or dialog that was restored is not added
        // again.
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            when (uiState) {
                is SwiftOfflineLoginUiState.SelectProfileForLogin -> showSelectLoginProfileView(uiState.eligibleProfiles)
                is SwiftOfflineLoginUiState.Success -> {
                    // The PIN screen is popped first, so the code dialog appears over the offline
                    // login screen rather than the PIN screen.
                    closeProfilePinScreen()
                    showLoginCode(uiState.loginCode)
                }
                is SwiftOfflineLoginUiState.EnterProfilePin -> openProfilePinScreen(
                    uiState.profileId, uiState.profileName
                )
                // The view model reports a wrong PIN through userMessage; the PIN screen stays
                // open for another try.
                SwiftOfflineLoginUiState.IncorrectPinEntered -> {}
                SwiftOfflineLoginUiState.Failed -> (requireActivity() as SwiftLoginActivity).onSwiftLoginFailed()
            }
        }
    }

    /*
     * Sets the listener for the request profile pin.
     *
     * When the user completes entering the pin, call the view model's function to
     * move on to the next step or if the dialog gets cancelled, then
     * cancel the login request
     * */
    private fun setProfilePinListener() = childFragmentManager
        .setFragmentResultListener("request_profile_pin", this) { _, bundle ->
            val result = bundle.getString("result_profile_pin")
            // A result bundle without the PIN key is treated as the user backing out, and the
            // whole login is cancelled.
            if (result != null) {
                viewModel.onProfilePinEntered(pin = result)
            } else {
                (requireActivity() as SwiftLoginActivity).onSwiftLoginCancelled()
            }
        }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun openProfilePinScreen(profileId: Long, profileName: String) {
        // If the PIN screen is already present, for example restored after recreation, this
        // returns early so a second one isn't pushed.
        if (childFragmentManager.findFragmentByTag(TAG_PROFILE_PIN_FRAGMENT) != null) return
        childFragmentManager.commit {
            replace(
                R.id.swift_offline_login_fragment_container,
                ProfilePinFragment.newInstance(profileId, profileName),
                TAG_PROFILE_PIN_FRAGMENT
            )
            // Lets the fragment manager optimise the replace together with any other operations
            // that run in the same transaction batch.
            setReorderingAllowed(true)
            // The named entry lets closeProfilePinScreen pop back to the state before the PIN
            // screen, including this entry.
            addToBackStack(BACK_STACK_STATE_BEFORE_PROFILE_PIN)
        }
    }

    /**
     * If no entry with this name is on the back stack, the pop does nothing and returns false.
     */
    private fun closeProfilePinScreen() {
        childFragmentManager
            .popBackStackImmediate(
                BACK_STACK_STATE_BEFORE_PROFILE_PIN,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
    }

    private fun showLoginCode(loginCode: String) {
        // Returns early if the code dialog is already showing, so it is shown only once per login.
        if (childFragmentManager.findFragmentByTag(TAG_OFFLINE_LOGIN_CODE_DIALOG_FRAGMENT) != null) return
        OfflineLoginCodeDialogFragment
            .newInstance(loginCode)
            .show(childFragmentManager, TAG_OFFLINE_LOGIN_CODE_DIALOG_FRAGMENT)
    }

    private fun showSelectLoginProfileView(eligibleProfiles: List<SwiftLoginProfile>) {
        // The profiles are handed to the dialog through a setter, not through arguments, after
        // newInstance creates it.
        if (childFragmentManager.findFragmentByTag(TAG_SELECT_SWIFT_LOGIN_PROFILE_DIALOG_FRAGMENT) != null) return
        SelectSwiftLoginProfileDialogFragment
            .newInstance()
            .apply { setProfilesList(eligibleProfiles) }
            .show(childFragmentManager, TAG_SELECT_SWIFT_LOGIN_PROFILE_DIALOG_FRAGMENT)
    }

    companion object {
        /**
         * The key under which newInstance stores the token and getSwiftOfflineLoginToken reads it
         * back.
         */
        private const val ARG_SWIFT_OFFLINE_LOGIN_TOKEN = "swift_offline_login_token"
        private const val TAG_PROFILE_PIN_FRAGMENT = "profilePinFragment"
        private const val TAG_OFFLINE_LOGIN_CODE_DIALOG_FRAGMENT = "offlineLoginCodeDialogFragment"
        private const val TAG_SELECT_SWIFT_LOGIN_PROFILE_DIALOG_FRAGMENT = "selectSwiftLoginProfileDialogFragment"
        /**
         * This name must match between addToBackStack and popBackStackImmediate for the PIN screen
         * to close.
         */
        private const val BACK_STACK_STATE_BEFORE_PROFILE_PIN = "before_profile_pin"

        @JvmStatic
        fun newInstance(swiftOfflineLoginToken: SwiftOfflineLoginUiToken): SwiftOfflineLoginFragment =
            SwiftOfflineLoginFragment().apply {
                arguments = bundleOf(ARG_SWIFT_OFFLINE_LOGIN_TOKEN to swiftOfflineLoginToken)
            }

        /**
         * Builds the whole dependency graph by hand. Eligibility lookup and login each get their
         * own adapter instances over the same database DAOs.
         */
        private fun getViewModelFactory(
            context: Context,
            swiftOfflineLoginToken: SwiftOfflineLoginUiToken
        ): SwiftOfflineLoginViewModel.Factory {
            // The adapters below all wrap DAOs from this single database instance.
            val database = AlneLioDatabase.getInstance(context)

            val getProfilesEligibleForOfflineLogin = GetProfilesEligibleForCurrentOfflineLoginImpl(
                profileDatabase = ProfileDatabaseAdapter(database.profileDao()),
                profileKeyPairDatabase = ProfileKeyPairDatabaseAdapter(database.profileKeyPairDao())
            )

            val swiftOfflineLogin = SwiftOfflineLoginImpl(
                profileDatabase = ProfileDatabaseAdapter(database.profileDao()),
                profileKeyPairDatabase = ProfileKeyPairDatabaseAdapter(database.profileKeyPairDao()),
                profileDataEncryption = ProfileDataEncryptionService(),
                ecies = BouncyCastleECIES(),
                profileEncryptionKeyProvider = DefaultProfileEncryptionKeyProvider(
                    AndroidSecureIdProvider(context)
                )
            )

            // The factory takes the token along with both use cases, so the view model starts from
            // the login request that was passed in.
            return SwiftOfflineLoginViewModel.Factory(
                swiftOfflineLoginToken,
                getProfilesEligibleForOfflineLogin,
                swiftOfflineLogin
            )
        }

        /**
         * getParcelable depends on SwiftOfflineLoginUiToken being Parcelable, as bundleOf in
         * newInstance stores it that way.
         */
        private fun Bundle.getSwiftOfflineLoginToken(): SwiftOfflineLoginUiToken =
            getParcelable(ARG_SWIFT_OFFLINE_LOGIN_TOKEN)
                ?: throw IllegalStateException("Swift offline login data must be passed")
    }
}
