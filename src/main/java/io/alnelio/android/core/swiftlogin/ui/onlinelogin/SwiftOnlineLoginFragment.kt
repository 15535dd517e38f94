/*
 * Runs a swift online login screen by reacting to the states emitted by a view model: a profile
 * picker dialog, a PIN child fragment, a timed success dialog, or failure. The view model is built
 * lazily from a parcelable token in the fragment arguments and from a factory that wires database
 * adapters, encryption and an HTTP requestor. User input flows back through two routes: profile
 * choices arrive through the listener interface, and the PIN arrives as a fragment result.
 * Outcomes go to the host activity, which is cast to SwiftLoginActivity, so this fragment must be
 * hosted there. After success, completion is reported 1500 ms later through a main-thread Handler
 * that is cancelled in onStop and posted again in onStart.
 */
package io.alnelio.android.core.swiftlogin.ui.onlinelogin

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import io.alnelio.android.core.R
import io.alnelio.android.core.common.domain.adapter.AndroidSecureIdProvider
import io.alnelio.android.core.common.domain.adapter.DatasetDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.DefaultProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.adapter.ProfileDataEncryptionService
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.common.util.EventObserver
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import io.alnelio.android.core.profilepin.ProfilePinFragment
import io.alnelio.android.core.storage.db.AlneLioDatabase
import io.alnelio.android.core.swiftlogin.SwiftLoginActivity
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.GetProfilesEligibleForCurrentOnlineLoginImpl
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.SwiftOnlineLoginImpl
import io.alnelio.android.core.swiftlogin.domain.onlinelogin.adapter.DefaultOnlineLoginRequestor
import io.alnelio.android.core.swiftlogin.ui.common.SelectSwiftLoginProfileDialogFragment
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginProfile
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginUiToken

/**
 * Fragment that runs a swift online login: profile selection, profile PIN entry
 * and sending the login request.
 */
class SwiftOnlineLoginFragment : Fragment(),
    SelectSwiftLoginProfileDialogFragment.SelectSwiftLoginProfileListener {

    /**
     * The factory lambda runs only on first access, so arguments must be set through newInstance
     * before then; if the arguments or the token are missing, an IllegalStateException is thrown.
     */
    private val viewModel: SwiftOnlineLoginViewModel by viewModels {
        val arguments =
            arguments ?: throw IllegalStateException("Swift online login data must be passed")
        getViewModelFactory(
            requireContext(),
            getSwiftOnlineLoginToken(arguments)
        )
    }
    private lateinit var progressBar: ProgressBar
    /**
     * Bound to the main looper, so the completion runnable always runs on the UI thread.
     */
    private val dialogHandler = Handler(Looper.getMainLooper())
    /**
     * This one Runnable instance is kept in a field so that removeCallbacks in onStop matches the
     * object posted by showLoginRequestSent and onStart.
     */
    private val postLoginRequestSentDialogRunnable = Runnable {
        (requireActivity() as SwiftLoginActivity).onSwiftLoginComplete()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, with the fragment as lifecycle owner, so the listener outlives
        // view recreation; results are delivered only while this fragment is at least started.
        setProfilePinListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_swift_online_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpChildViews(view)
        setUpViewModelObservers()
    }

    override fun onStart() {
        super.onStart()
        // The completion dropped in onStop is posted again while the success dialog is up.
        if (childFragmentManager.findFragmentByTag(TAG_LOGIN_REQUEST_SENT_DIALOG_FRAGMENT) != null) {
            dialogHandler.postDelayed(postLoginRequestSentDialogRunnable, SUCCESS_MESSAGE_DISPLAY_TIME_IN_MILLIS)
        }
    }

    override fun onStop() {
        // Drops the pending completion so requireActivity() is not called after the fragment
        // stops; onStart posts it again.
        dialogHandler.removeCallbacks(postLoginRequestSentDialogRunnable)
        super.onStop()
    }

    /**
     * Hands the chosen profile to the view model; what shows next follows from the uiState it then
     * emits.
     */
    override fun onSwiftLoginProfileSelected(swiftLoginProfile: SwiftLoginProfile) {
        viewModel.onProfileForLoginSelected(swiftLoginProfile)
    }

    /**
     * Cancelling profile selection ends the whole login through the host activity.
     */
    override fun onSelectSwiftLoginProfileCancelled() {
        (requireActivity() as SwiftLoginActivity).onSwiftLoginCancelled()
    }

    private fun setUpChildViews(view: View) {
        progressBar = view.findViewById(R.id.swift_online_login_progress_indicator)
    }

    private fun setUpViewModelObservers() {
        // Observers use viewLifecycleOwner, so they are removed with the view and added again in
        // the next onViewCreated, where the current state comes again; a dialog that was restored
        // is not shown twice.
        viewModel.processing.observe(viewLifecycleOwner) { isProcessing ->
            if (isProcessing) showProgress() else hideProgress()
        }
        viewModel.userMessage.observe(viewLifecycleOwner, EventObserver { msg ->
            showToast(msg)
        })
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            when (uiState) {
                is SwiftOnlineLoginUiState.SelectProfileForLogin -> {
                    showSelectLoginProfileView(uiState.eligibleProfiles)
                }
                is SwiftOnlineLoginUiState.EnterProfilePin -> {
                    openProfilePinScreen(uiState.profileId, uiState.profileName)
                }
                // Leaves the current screen, including the PIN fragment, unchanged.
                SwiftOnlineLoginUiState.IncorrectPinEntered -> {}
                SwiftOnlineLoginUiState.Success -> {
                    showLoginRequestSent()
                }
                // Failure has no UI of its own here; the host activity handles it.
                SwiftOnlineLoginUiState.Failed -> {
                    (requireActivity() as SwiftLoginActivity).onSwiftLoginFailed()
                }
            }
        }
    }

    private fun setProfilePinListener() {
        childFragmentManager.setFragmentResultListener(
            "request_profile_pin",
            this
        ) { _, bundle ->
            val profilePin = bundle.getString("result_profile_pin")
            if (profilePin != null) {
                viewModel.onProfilePinEntered(profilePin)
            } else {
                (requireActivity() as SwiftLoginActivity).onSwiftLoginCancelled()
            }
        }
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    private fun showToast(message: String) {
        Toast.makeText(
            requireContext(),
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun openProfilePinScreen(profileId: Long, profileName: String) {
        val profilePinFragment = ProfilePinFragment.newInstance(profileId, profileName)
        // Replaces whatever sits in the container, so only one PIN fragment is present; commit()
        // applies the transaction asynchronously.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.swift_online_login_fragment_container,
                profilePinFragment,
                TAG_PROFILE_PIN_FRAGMENT
            )
            .setReorderingAllowed(true)
            .commit()
    }

    private fun showLoginRequestSent() {
        // If the tagged dialog already exists, whether restored or from a repeated Success, it is
        // not shown again and the completion is not posted a second time.
        if (childFragmentManager.findFragmentByTag(TAG_LOGIN_REQUEST_SENT_DIALOG_FRAGMENT) != null) return
        val loginRequestSentDialogFragment =
            LoginRequestSentDialogFragment.newInstance().apply { isCancelable = false }
        loginRequestSentDialogFragment.show(
            childFragmentManager, TAG_LOGIN_REQUEST_SENT_DIALOG_FRAGMENT
        )
        // Completion fires 1500 ms after showing. For example, if the fragment stops at 1000 ms,
        // the callback is dropped, and onStart posts a fresh full 1500 ms delay.
        dialogHandler.postDelayed(
            postLoginRequestSentDialogRunnable,
            SUCCESS_MESSAGE_DISPLAY_TIME_IN_MILLIS
        )
    }

    private fun showSelectLoginProfileView(eligibleProfiles: List<SwiftLoginProfile>) {
        // The same guard as the success dialog: an existing picker is left in place rather than
        // duplicated.
        if (childFragmentManager.findFragmentByTag(TAG_SELECT_SWIFT_LOGIN_PROFILE_DIALOG_FRAGMENT) != null) return
        val selectSwiftLoginProfileDialogFragment =
            SelectSwiftLoginProfileDialogFragment.newInstance().apply {
                // The eligible profiles are handed to the dialog instance before it is shown.
                setProfilesList(eligibleProfiles)
            }
        selectSwiftLoginProfileDialogFragment.show(
            childFragmentManager, TAG_SELECT_SWIFT_LOGIN_PROFILE_DIALOG_FRAGMENT
        )
    }

    companion object {
        private const val TAG_PROFILE_PIN_FRAGMENT = "profilePinFragment"
        private const val TAG_SELECT_SWIFT_LOGIN_PROFILE_DIALOG_FRAGMENT =
            "selectSwiftLoginProfileDialogFragment"
        private const val TAG_LOGIN_REQUEST_SENT_DIALOG_FRAGMENT =
            "loginRequestSentDialogFragment"
        private const val ARG_SWIFT_ONLINE_LOGIN_TOKEN = "swift_online_login_token"
        /**
         * Delay between showing the success dialog and reporting completion to the activity.
         */
        private const val SUCCESS_MESSAGE_DISPLAY_TIME_IN_MILLIS = 1500L

        /**
         * Stores the token under ARG_SWIFT_ONLINE_LOGIN_TOKEN, the key that
         * getSwiftOnlineLoginToken later reads when the view model is first created.
         */
        @JvmStatic
        fun newInstance(
            swiftOnlineLoginUiToken: SwiftLoginUiToken.SwiftOnlineLoginUiToken
        ): SwiftOnlineLoginFragment {
            val swiftOnlineLoginFragment = SwiftOnlineLoginFragment()
            Bundle().apply {
                putParcelable(ARG_SWIFT_ONLINE_LOGIN_TOKEN, swiftOnlineLoginUiToken)
            }.also { bundle -> swiftOnlineLoginFragment.arguments = bundle }
            return swiftOnlineLoginFragment
        }

        private fun getViewModelFactory(
            context: Context,
            swiftOnlineLoginToken: SwiftLoginUiToken.SwiftOnlineLoginUiToken
        ): SwiftOnlineLoginViewModel.Factory {
            // Each use case gets its own adapter instances, but both wrap DAOs of the same
            // database instance.
            val db = AlneLioDatabase.getInstance(context)
            val getProfilesEligibleForCurrentOnlineLogin =
                GetProfilesEligibleForCurrentOnlineLoginImpl(
                    ProfileDatabaseAdapter(db.profileDao()),
                    DatasetDatabaseAdapter(db.datasetDao())
                )
            // Login combines profile and dataset access, profile data encryption, a network
            // requestor over the shared OkHttpAlneLioClient.INSTANCE, and an encryption key
            // provider built on AndroidSecureIdProvider.
            val swiftOnlineLogin = SwiftOnlineLoginImpl(
                ProfileDatabaseAdapter(db.profileDao()),
                DatasetDatabaseAdapter(db.datasetDao()),
                ProfileDataEncryptionService(),
                DefaultOnlineLoginRequestor(OkHttpAlneLioClient.INSTANCE),
                DefaultProfileEncryptionKeyProvider(AndroidSecureIdProvider(context))
            )
            return SwiftOnlineLoginViewModel.Factory(
                swiftOnlineLoginToken,
                getProfilesEligibleForCurrentOnlineLogin,
                swiftOnlineLogin
            )
        }

        /**
         * getParcelable returns null when the key is absent or holds another type; both cases
         * throw here.
         */
        private fun getSwiftOnlineLoginToken(bundle: Bundle): SwiftLoginUiToken.SwiftOnlineLoginUiToken {
            val swiftOnlineLoginUiToken =
                bundle.getParcelable<SwiftLoginUiToken.SwiftOnlineLoginUiToken>(
                    ARG_SWIFT_ONLINE_LOGIN_TOKEN
                )
            return swiftOnlineLoginUiToken
                ?: throw IllegalStateException("Swift online login data must be passed")
        }
    }
}
