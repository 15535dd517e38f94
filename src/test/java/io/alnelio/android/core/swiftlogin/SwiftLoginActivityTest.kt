/*
 * Drives SwiftLoginActivity through Robolectric against the test server and test profiles. Each
 * flow picks a mode in the options dialog, types or scans login data, enters a PIN, and checks
 * which dialog, toast or finish ends it. Fragments and views appear asynchronously, so the helpers
 * wait for them by tag and idle the main looper after clicks. Several tests recreate the activity,
 * as on rotation, and check that the dialog then on screen exists exactly once. tearDown resets
 * the database after each test.
 */
package io.alnelio.android.core.swiftlogin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.client.android.Intents
import io.alnelio.android.core.R
import io.alnelio.android.core.TestDatabase
import io.alnelio.android.core.TestProfiles
import io.alnelio.android.core.TestServer
import io.alnelio.android.core.TestUi.click
import io.alnelio.android.core.TestUi.count
import io.alnelio.android.core.TestUi.enterPin
import io.alnelio.android.core.TestUi.find
import io.alnelio.android.core.TestUi.type
import io.alnelio.android.core.TestUi.waitForToast
import io.alnelio.android.core.TestUi.waitUntil
import io.alnelio.android.core.addprofile.adapter.ProfileRegistrationAdapter
import io.alnelio.android.core.addprofile.domain.ProfileRegistrationGateway.ProfileRegistrationRequest
import io.alnelio.android.core.common.domain.dto.PrimaryDataset
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SwiftLoginActivityTest {

    private val server = TestServer.server

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * setup() moves the new activity through create, start and resume. It returns the controller
     * so tests can recreate, pause or stop it.
     */
    private fun launch() = Robolectric.buildActivity(SwiftLoginActivity::class.java).setup()

    private fun start(): SwiftLoginActivity = launch().get()

    /** Recreates the screen, as on rotation, and checks that the fragment with this tag is there once. */
    private fun ActivityController<SwiftLoginActivity>.recreateShowingOnce(tag: String): SwiftLoginActivity {
        recreate()
        val activity = get()
        // The count is taken once the fragment has a view again. A count of 2 would mean a new
        // copy was added on top of the one restored from saved state.
        waitUntil { activity.supportFragmentManager.find(tag)?.view != null }
        assertEquals(1, activity.supportFragmentManager.count(tag))
        return activity
    }

    private fun SwiftLoginActivity.chooseMode(buttonId: Int) {
        // The options dialog is not there at once after launch, so the click waits for its view.
        waitUntil { supportFragmentManager.find("swiftLoginOptionsDialogFragment")?.view != null }
        supportFragmentManager.find("swiftLoginOptionsDialogFragment")!!.requireView().findViewById<View>(buttonId).performClick()
        // Idling runs the work the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun SwiftLoginActivity.typeLoginData(text: String) {
        // Typed login data always goes through the manual mode of the options dialog.
        chooseMode(R.id.select_swift_login_mode_button_manual)
        type(R.id.swift_manual_login_edit_text_login_data, text)
        click(R.id.swift_manual_login_button_confirm)
    }


    @Test
    fun typedOnlineLoginIsCompletedWithTheProfilePin() {
        val profile = TestProfiles.add("Work", "hal@acme.example")
        val loginText = server.onlineLoginRequest("acme")
        val screen = launch()
        val activity = screen.get()
        activity.typeLoginData(loginText)
        activity.enterPin("1234")

        waitUntil { activity.supportFragmentManager.find("loginRequestSentDialogFragment")?.view != null }
        // The server records which user completed each login request. Matching the profile's
        // userId shows that the login was sent for this profile.
        assertEquals(profile.userId, server.completedBy(loginText))
        // The user leaves the app at once and comes back: the success dialog still ends the flow.
        screen.pause().stop().restart().resume()
        // This advances the main looper clock by 1.5 seconds, so tasks posted with a delay run
        // before the finish check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatedScreenKeepsOneModeDialog() {
        val screen = launch()
        // The recreation only tests something if the dialog is already on screen when it happens.
        waitUntil { screen.get().supportFragmentManager.find("swiftLoginOptionsDialogFragment")?.view != null }
        screen.recreateShowingOnce("swiftLoginOptionsDialogFragment")
    }

    @Test
    fun severalEligibleProfilesAreOfferedToChooseFrom() {
        // Two profiles of the same organization make the screen offer a profile chooser.
        TestProfiles.add("Work", "ivy@acme.example")
        TestProfiles.add("Home", "ivy.home@acme.example")
        val screen = launch()
        screen.get().typeLoginData(server.onlineLoginRequest("acme"))
        waitUntil { screen.get().supportFragmentManager.find("selectSwiftLoginProfileDialogFragment")?.view != null }

        // The screen is recreated, as on rotation: the same one dialog offers the same profiles.
        val activity = screen.recreateShowingOnce("selectSwiftLoginProfileDialogFragment")
        val list = activity.supportFragmentManager.find("selectSwiftLoginProfileDialogFragment")!!.requireView()
            .findViewById<RecyclerView>(R.id.select_swift_login_profile_recycler_view)
        // The RecyclerView has no child rows until it is measured and laid out. 1000 by 1000
        // leaves room for both rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        // The rows keep the order in which the profiles were added.
        assertEquals(listOf("Work", "Home"), rows.map { it.text.toString() })
        rows[1].performClick()
        // Choosing the second row opens the PIN screen for "Home".
        waitUntil { activity.findViewById<TextView>(R.id.profile_pin_text_view_profile_name)?.text == "Home" }
    }

    @Test
    fun scannedOfflineChallengeShowsTheCodeTheServerMade() {
        val profile = TestProfiles.add("Work", "jo@acme.example")
        // The profile's public key must be on the server before it can make an offline challenge
        // for this user.
        TestProfiles.uploadKey(profile.id)
        val challenge = server.offlineChallenge("acme", profile.userId)
        val screen = launch()
        screen.get().chooseMode(R.id.select_swift_login_mode_button_scan_qr)
        // The scan mode starts an activity for result. The test answers it as a scanner would,
        // with RESULT_OK and the challenge text in Intents.Scan.RESULT.
        val scan = shadowOf(screen.get()).nextStartedActivityForResult
        shadowOf(screen.get()).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, challenge.text))
        screen.get().enterPin("1234")
        waitUntil { screen.get().supportFragmentManager.find("offlineLoginCodeDialogFragment")?.view != null }

        // The screen is recreated, as on rotation: the code is shown once.
        val activity = screen.recreateShowingOnce("offlineLoginCodeDialogFragment")
        val code = activity.supportFragmentManager.find("offlineLoginCodeDialogFragment")!!.requireView()
            .findViewById<TextView>(R.id.offline_login_code_text_view_code).text.toString()
        // The code on screen must equal the code the server made for this challenge.
        assertEquals(challenge.code, code)
    }

    @Test
    fun wrongPinKeepsThePadAndServerRefusalIsShown() {
        val profile = TestProfiles.add("Work", "kim@acme.example")
        val activity = start()
        activity.typeLoginData(server.onlineLoginRequest("acme"))
        // A wrong PIN gives a toast and leaves the PIN pad usable, with the authenticate button
        // still shown.
        activity.enterPin(TestProfiles.wrongPin(profile.id))
        waitForToast("Incorrect PIN")
        assertTrue(activity.findViewById<View>(R.id.profile_pin_button_authenticate).isShown)

        // The employee registers again elsewhere and is not verified yet, so the server refuses.
        runBlocking {
            ProfileRegistrationAdapter(OkHttpAlneLioClient.INSTANCE).registerProfile(
                ProfileRegistrationRequest("acme", PrimaryDataset("kim", "kim@acme.example", "k@mail.example", "5550505"))
            )
        }
        // With the right PIN the server now refuses, and its message is shown before the screen
        // finishes.
        activity.enterPin("1234")
        waitForToast("Unknown employee")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unreadableDataMissingProfilesAndCancellingEndTheLogin() {
        val unreadable = start()
        // Login data the activity cannot read ends the screen with a toast.
        unreadable.typeLoginData("1:not-base64-json")
        waitForToast("Invalid login data")
        assertTrue(unreadable.isFinishing)

        // The only profile belongs to "acme", so a request from "globex" finds no matching
        // profile.
        TestProfiles.add("Work", "lu@acme.example")
        val noProfile = start()
        noProfile.typeLoginData(server.onlineLoginRequest("globex"))
        waitForToast("No profiles found")
        assertTrue(noProfile.isFinishing)

        val cancelled = start()
        waitUntil { cancelled.supportFragmentManager.find("swiftLoginOptionsDialogFragment")?.view != null }
        // Cancelling the options dialog finishes the activity.
        ShadowDialog.getLatestDialog().cancel()
        waitUntil { cancelled.isFinishing }
    }
}
