/*
 * Drives ViewProfileActivity for one stored profile against the test server. The tests cover
 * showing the details, generating and then uploading a key pair behind PIN entry, removing the
 * profile after confirmation, recreation, PIN errors, a server refusal and an unknown id. Options
 * show up asynchronously, so each step waits for an option to be shown before clicking it. The
 * result codes RESULT_PROFILE_DELETED and RESULT_FAILED are read from the activity's shadow, and
 * tearDown resets the database after each test.
 */
package io.alnelio.android.core.viewprofile

import android.content.DialogInterface
import android.widget.TextView
import io.alnelio.android.core.R
import io.alnelio.android.core.TestDatabase
import io.alnelio.android.core.TestProfiles
import io.alnelio.android.core.TestServer
import io.alnelio.android.core.TestUi.click
import io.alnelio.android.core.TestUi.count
import io.alnelio.android.core.TestUi.enterPin
import io.alnelio.android.core.TestUi.shows
import io.alnelio.android.core.TestUi.waitForToast
import io.alnelio.android.core.TestUi.waitUntil
import io.alnelio.android.core.addprofile.adapter.ProfileRegistrationAdapter
import io.alnelio.android.core.addprofile.domain.ProfileRegistrationGateway.ProfileRegistrationRequest
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.ProfileKeyPairDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.DatasetDatabaseAdapter
import io.alnelio.android.core.common.domain.dto.PrimaryDataset
import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ViewProfileActivityTest {

    private val server = TestServer.server
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * The intent from getIntent carries the profile id, and setup() runs the activity up to
     * resumed.
     */
    private fun launch(profileId: Long) =
        Robolectric.buildActivity(ViewProfileActivity::class.java, ViewProfileActivity.getIntent(app, profileId)).setup()

    private fun open(profileId: Long): ViewProfileActivity = launch(profileId).get()

    /**
     * Throws if the activity has no view with this id.
     */
    private fun ViewProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()


    @Test
    fun showsTheProfileThenGeneratesAndUploadsItsKeyPair() {
        val profile = TestProfiles.add("Work", "dee@acme.example")
        val activity = open(profile.id)
        // The texts are read only after this option is shown, so the checks do not run against a
        // screen that has not loaded.
        waitUntil { activity.shows(R.id.profile_details_option_generate_key_pair) }
        assertEquals("Work", activity.text(R.id.profile_details_text_view_profile_name))
        // The full name comes from the TestProfiles data, not from the address passed to add.
        assertEquals("Test User", activity.text(R.id.profile_details_text_view_user_full_name))
        assertEquals("Acme Corporation", activity.text(R.id.profile_details_text_view_organization_name))

        // Generating and uploading each ask for the PIN before they run.
        activity.click(R.id.profile_details_option_generate_key_pair)
        activity.enterPin("1234")
        waitForToast("Profile keypair generated")
        waitUntil { activity.shows(R.id.profile_details_option_upload_profile_public_key) }
        // After generation the upload option is labelled for a first upload.
        assertEquals("Upload public key", activity.text(R.id.profile_details_text_view_label_upload_profile_public_key_option))

        activity.click(R.id.profile_details_option_upload_profile_public_key)
        activity.enterPin("1234")
        waitForToast("Profile public key uploaded")
        waitUntil { activity.shows(R.id.profile_details_option_upload_profile_public_key) }
        // Once the key is on the server, the same option is labelled for uploading again.
        assertEquals("Re-upload public key", activity.text(R.id.profile_details_text_view_label_upload_profile_public_key_option))
        // The server now holds the key: it can make a challenge that only this profile can read.
        server.offlineChallenge("acme", profile.userId)
    }

    @Test
    fun removingTheProfileDeletesItsDatasetsAndKeyPair() {
        val profile = TestProfiles.add("Work", "eve@acme.example")
        // A key pair is made first, so the removal also has a key pair to delete.
        TestProfiles.generateKeyPair(profile.id)
        val activity = open(profile.id)
        waitUntil { activity.shows(R.id.profile_details_option_remove_profile) }

        activity.click(R.id.profile_details_option_remove_profile)
        // The removal runs only after the positive button of the confirmation dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }

        // Before finishing, the activity sets RESULT_PROFILE_DELETED, which the home screen reads.
        assertEquals(ViewProfileActivity.RESULT_PROFILE_DELETED, shadowOf(activity).resultCode)
        runBlocking(Dispatchers.Default) {
            val database = TestDatabase.get()
            assertEquals(0, ProfileDatabaseAdapter(database.profileDao()).getAll().size)
            assertNull(DatasetDatabaseAdapter(database.datasetDao()).getPrimaryDatasetData(profile.id))
            assertEquals(ProfileKeyPairStatus.NotGenerated,
                ProfileKeyPairDatabaseAdapter(database.profileKeyPairDao()).getProfileKeyPairStatus(profile.id))
            // A raw query checks that the organization_public_key table has no rows left, and use
            // closes the cursor.
            database.openHelper.readableDatabase.query("SELECT * FROM organization_public_key")
                .use { assertEquals(0, it.count) }
        }
    }

    @Test
    fun recreatedScreenShowsTheDetailsOnce() {
        val profile = TestProfiles.add("Work", "hana@acme.example")
        val screen = launch(profile.id)
        waitUntil { screen.get().shows(R.id.profile_details_option_generate_key_pair) }
        // After recreation the test waits for the details again and checks that only one details
        // fragment exists.
        screen.recreate()
        waitUntil { screen.get().shows(R.id.profile_details_option_generate_key_pair) }
        assertEquals(1, screen.get().supportFragmentManager.count("profileDetailsFragment"))
    }

    @Test
    fun wrongOrShortPinKeepsThePinPad() {
        val profile = TestProfiles.add("Work", "fay@acme.example")
        val activity = open(profile.id)
        waitUntil { activity.shows(R.id.profile_details_option_generate_key_pair) }
        activity.click(R.id.profile_details_option_generate_key_pair)

        // A three-digit PIN is refused for its length, and the pad stays so the next entry can
        // follow.
        activity.enterPin("123")
        waitForToast("PIN must be 4 digits")
        activity.enterPin(TestProfiles.wrongPin(profile.id))
        waitForToast("Incorrect PIN")
        assertTrue(activity.shows(R.id.profile_pin_button_authenticate))
    }

    @Test
    fun serverRefusalOfTheUploadIsShown() {
        val profile = TestProfiles.add("Work", "gus@acme.example")
        TestProfiles.generateKeyPair(profile.id)
        // The employee registers again elsewhere and is not verified yet, so the server refuses.
        runBlocking {
            ProfileRegistrationAdapter(OkHttpAlneLioClient.INSTANCE).registerProfile(
                ProfileRegistrationRequest("acme", PrimaryDataset("gus", "gus@acme.example", "g@mail.example", "5550404"))
            )
        }
        val activity = open(profile.id)
        waitUntil { activity.shows(R.id.profile_details_option_upload_profile_public_key) }
        activity.click(R.id.profile_details_option_upload_profile_public_key)
        // The server's refusal of the upload is shown as a toast.
        activity.enterPin("1234")
        waitForToast("Unknown employee")
    }

    @Test
    fun unknownProfileEndsTheScreen() {
        // No profile with this id is stored after the reset, so the screen finishes with
        // RESULT_FAILED.
        val activity = open(404L)
        waitUntil { activity.isFinishing }
        assertEquals(ViewProfileActivity.RESULT_FAILED, shadowOf(activity).resultCode)
    }
}
