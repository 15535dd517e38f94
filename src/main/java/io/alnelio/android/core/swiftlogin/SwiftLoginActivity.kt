/*
 * Runs a short login flow: on first creation it shows a dialog asking for a login mode, then
 * either starts a QR scan through the ZXing IntentIntegrator or adds a manual-entry fragment. Both
 * routes end with a raw string that parseLoginToken turns into a token through
 * ParseSwiftLoginData. An offline token puts the offline fragment in the container and an online
 * token puts the online fragment there. The dialog and the manual fragment report back as fragment
 * results under fixed request keys, while the scan result arrives through onActivityResult; a
 * missing choice, missing data, a cancelled scan or invalid data closes the activity, the last two
 * after a toast.
 */
package io.alnelio.android.core.swiftlogin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.google.zxing.integration.android.IntentIntegrator
import io.alnelio.android.core.R
import io.alnelio.android.core.swiftlogin.domain.DefaultSwiftLoginDataParser
import io.alnelio.android.core.swiftlogin.domain.ParseSwiftLoginData
import io.alnelio.android.core.swiftlogin.domain.SwiftLoginToken.SwiftOfflineLoginToken
import io.alnelio.android.core.swiftlogin.domain.SwiftLoginToken.SwiftOnlineLoginToken
import io.alnelio.android.core.swiftlogin.ui.SelectSwiftLoginModeDialogFragment
import io.alnelio.android.core.swiftlogin.ui.SelectSwiftLoginModeDialogFragment.SwiftLoginMode
import io.alnelio.android.core.swiftlogin.ui.SwiftManualLoginFragment
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginUiToken.SwiftOfflineLoginUiToken
import io.alnelio.android.core.swiftlogin.ui.common.SwiftLoginUiToken.SwiftOnlineLoginUiToken
import io.alnelio.android.core.swiftlogin.ui.offlinelogin.SwiftOfflineLoginFragment
import io.alnelio.android.core.swiftlogin.ui.onlinelogin.SwiftOnlineLoginFragment
import kotlinx.coroutines.launch

class SwiftLoginActivity : AppCompatActivity() {

    /**
     * The parser is built on first use, which is the first call to parseLoginToken, and the same
     * instance serves every later parse for the activity's lifetime.
     */
    private val parseSwiftLoginData: ParseSwiftLoginData by lazy { DefaultSwiftLoginDataParser() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swift_login)
        // Both result listeners are registered before the dialog is shown, so the first mode
        // choice or manual entry is not missed. They are tied to this activity's lifecycle and are
        // removed when it is destroyed. After a configuration change the restored screen stays.
        setSwiftLoginModeListener()
        setManualLoginListener()
        // Only a fresh start shows the dialog; on recreation the fragment manager restores
        // whatever dialog or fragment was present, so showing it again would stack a second
        // dialog.
        if (savedInstanceState == null) showLoginOptions()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The scan request code belongs to IntentIntegrator; any other request goes to the
        // superclass. Result codes other than OK and CANCELED fall through the when and leave the
        // activity open.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            when (resultCode) {
                RESULT_OK -> {
                    // With a matching request code a result object is returned, but its contents
                    // can still be null, and onQRCodeScanned handles that case.
                    val result = IntentIntegrator.parseActivityResult(
                            requestCode, resultCode,
                            data
                    )

                    onQRCodeScanned(
                            result.contents
                    )
                }

                RESULT_CANCELED -> {
                    // Backing out of the scanner ends the whole login flow rather than returning
                    // to the mode dialog.
                    finish()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /* ----------------------------------------------------------------------- */
    /*  Login result callbacks                                                 */
    /* ----------------------------------------------------------------------- */

    internal fun onSwiftLoginComplete() {
        // Each of the three outcome callbacks simply ends the activity; they differ only in
        // visibility, the cancel one being public.
        finish()
    }

    internal fun onSwiftLoginFailed() {
        finish()
    }

    fun onSwiftLoginCancelled() {
        finish()
    }

    /* ----------------------------------------------------------------------- */
    /*  Fragment results listeners                                             */
    /* ----------------------------------------------------------------------- */

    private fun setSwiftLoginModeListener() {
        // The request key and the bundle key must match the ones the mode dialog uses when it sets
        // its result, or this listener never fires. Passing this as lifecycle owner delivers
        // results only while the activity is at least started.
        supportFragmentManager.setFragmentResultListener(
                "request_swift_login_mode", this
        ) { _, bundle ->
            when (bundle.getParcelable<SwiftLoginMode>("result_swift_login_mode")) {
                SwiftLoginMode.MANUAL -> {
                    navigateToManualLogin()
                }

                SwiftLoginMode.QR_SCAN -> {
                    navigateToQrScan()
                }

                null -> {
                    // A result bundle that carries no mode ends the flow without a toast.
                    finish()
                }
            }
        }
    }

    private fun setManualLoginListener() {
        // A present string goes to the parser; a result without the data key closes the activity
        // without a toast.
        val swiftManualLoginFragmentListener = FragmentResultListener { _, bundle ->
            bundle.getString("result_swift_login_data")?.let {
                parseLoginToken(it)
            } ?: run {
                finish()
            }
        }

        supportFragmentManager.setFragmentResultListener(
                "request_swift_login_data",
                this,
                swiftManualLoginFragmentListener
        )
    }

    /* ----------------------------------------------------------------------- */
    /*  UI navigations handlers                                                */
    /* ----------------------------------------------------------------------- */

    private fun showLoginOptions() {
        val selectSwiftLoginModeDialogFragment = SelectSwiftLoginModeDialogFragment.newInstance()

        selectSwiftLoginModeDialogFragment.show(supportFragmentManager, TAG_SWIFT_LOGIN_OPTIONS_DIALOG_FRAGMENT)
    }

    private fun navigateToQrScan() {
        val intentIntegrator = IntentIntegrator(this)

        // Scan options: only QR codes are decoded, camera id 0 is requested, a beep sounds on a
        // hit and no barcode image is returned. initiateScan then starts the scanner, whose result
        // comes back to onActivityResult under IntentIntegrator.REQUEST_CODE.
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        intentIntegrator.setCameraId(0)
        intentIntegrator.setBeepEnabled(true)
        intentIntegrator.setBarcodeImageEnabled(false)
        intentIntegrator.initiateScan()
    }

    private fun navigateToManualLogin() {
        // add, not replace, puts the manual fragment into the container alongside anything already
        // there. No addToBackStack call is made, so Back does not pop this fragment.
        supportFragmentManager.commit {
            add(
                    R.id.swift_login_fragment_container_view, SwiftManualLoginFragment.newInstance(),
                    TAG_SWIFT_MANUAL_LOGIN_FRAGMENT
            )
            setReorderingAllowed(true)
        }
    }

    private fun navigateToOnlineLogin(swiftOnlineLoginToken: SwiftOnlineLoginToken) {
        supportFragmentManager.commit {
            // replace removes whatever sits in the container, such as the manual fragment, before
            // adding the online one, so after parsing only the login fragment remains. The domain
            // token is converted to its UI form first.
            replace(
                    R.id.swift_login_fragment_container_view, SwiftOnlineLoginFragment.newInstance(
                    swiftOnlineLoginToken.toUiToken()
            ), TAG_SWIFT_ONLINE_LOGIN_FRAGMENT
            )
            setReorderingAllowed(true)
        }
    }

    private fun navigateToOfflineLogin(swiftOfflineLoginToken: SwiftOfflineLoginToken) {
        supportFragmentManager.commit {
            // Mirrors the online path, with the offline fragment and offline UI token.
            replace(
                    R.id.swift_login_fragment_container_view, SwiftOfflineLoginFragment.newInstance(
                    swiftOfflineLoginToken.toUiToken()
            ), TAG_SWIFT_OFFLINE_LOGIN_FRAGMENT
            )
            setReorderingAllowed(true)
        }
    }

    /* ----------------------------------------------------------------------- */
    /*  Callbacks handlers                                                     */
    /* ----------------------------------------------------------------------- */

    private fun onQRCodeScanned(scannedData: String?) {
        // A null payload from the scanner counts as a failed scan.
        if (scannedData != null) {
            parseLoginToken(scannedData)
        } else {
            showToast("Cannot scan the QR code")
            finish()
        }
    }

    /* ----------------------------------------------------------------------- */
    /*  Interactors                                                            */
    /* ----------------------------------------------------------------------- */

    private fun parseLoginToken(inputData: String) {
        // lifecycleScope ties the coroutine to the activity, so it is cancelled on destroy and a
        // parse still running then navigates nowhere. It runs on the main dispatcher, where
        // fragment transactions must be committed.
        lifecycleScope.launch {
            val parseSwiftLoginDataRequest = ParseSwiftLoginData.ParseSwiftLoginDataRequest(inputData)
            val parseSwiftLoginDataResult = parseSwiftLoginData(parseSwiftLoginDataRequest)

            if (parseSwiftLoginDataResult is ParseSwiftLoginData.ParseSwiftLoginDataResult.Success) {
                // Chooses the screen by token type: for example, a string parsed into a
                // SwiftOfflineLoginToken goes to navigateToOfflineLogin.
                when (val swiftLoginToken = parseSwiftLoginDataResult.swiftLoginToken) {
                    is SwiftOfflineLoginToken -> {
                        navigateToOfflineLogin(swiftLoginToken)
                    }

                    is SwiftOnlineLoginToken -> {
                        navigateToOnlineLogin(swiftLoginToken)
                    }
                }
            } else if (parseSwiftLoginDataResult is ParseSwiftLoginData.ParseSwiftLoginDataResult.InvalidData) {
                onInvalidDataFound(parseSwiftLoginDataResult.data)
            }
        }
    }

    /* ----------------------------------------------------------------------- */
    /*  Utils                                                                  */
    /* ----------------------------------------------------------------------- */

    private fun onInvalidDataFound(data: String) {
        // The toast uses the application context, so it stays on screen after finish closes this
        // activity.
        showToast("Invalid login data")
        finish()
    }

    private fun showToast(message: String) {
        Toast.makeText(
            applicationContext,
            message,
            Toast.LENGTH_SHORT
        ).show()
    }
    /* ----------------------------------------------------------------------- */
    /*  Companion                                                              */
    /* ----------------------------------------------------------------------- */

    companion object {
        /**
         * Tag for the [SelectSwiftLoginModeDialogFragment] fragment.
         */
        private const val TAG_SWIFT_LOGIN_OPTIONS_DIALOG_FRAGMENT = "swiftLoginOptionsDialogFragment"

        /**
         * Tag for the [SwiftManualLoginFragment] fragment.
         */
        private const val TAG_SWIFT_MANUAL_LOGIN_FRAGMENT = "swiftManualLoginFragment"

        /**
         * Tag for the [SwiftOfflineLoginFragment] fragment.
         */
        private const val TAG_SWIFT_OFFLINE_LOGIN_FRAGMENT = "swiftOfflineLoginFragment"

        /**
         * Tag for the [SwiftOnlineLoginFragment] fragment.
         */
        private const val TAG_SWIFT_ONLINE_LOGIN_FRAGMENT = "swiftOnlineLoginFragment"

        /* ----------------------------------------------------------------------- */
        /*  Utils                                                                  */
        /* ----------------------------------------------------------------------- */

        private fun SwiftOnlineLoginToken.toUiToken(): SwiftOnlineLoginUiToken {
            // Maps the domain token's organization id, authentication id and required dataset ids
            // onto the UI token type that the online fragment's newInstance takes.
            return SwiftOnlineLoginUiToken(
                    organizationId = organizationId,
                    authenticationId = authenticationId,
                    requiredDatasetsIds = requiredDatasetsIds
            )
        }

        private fun SwiftOfflineLoginToken.toUiToken(): SwiftOfflineLoginUiToken {
            // Maps organization id, challenge and ephemeral public key onto the UI token type that
            // the offline fragment's newInstance takes.
            return SwiftOfflineLoginUiToken(
                organizationId = organizationId,
                challenge = challenge,
                ephemeralPublicKey = ephemeralPublicKey
            )
        }

        /* ----------------------------------------------------------------------- */
        /*  Intent                                                                 */
        /* ----------------------------------------------------------------------- */

        /**
         * Gets the Intent to be used to start the [SwiftLoginActivity].
         *
         * @param context The context from where the [SwiftLoginActivity] will be started.
         */
        @JvmStatic
        fun getIntent(context: Context): Intent {
            // The intent carries no extras, since the flow needs no input from the caller.
            return Intent(context, SwiftLoginActivity::class.java)
        }
    }
}
