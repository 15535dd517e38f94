/*
 * Runs AddProfileActivity in manual and QR-scan modes against the replacement server, then checks
 * what reached the database and how the activity finished. Each private helper fills one screen
 * and clicks its button. The tests chain the helpers in screen order, waiting for the next
 * screen's button before typing into it, and take the verification codes from the server's outbox.
 */
package io.alnelio.android.core.addprofile

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import io.alnelio.android.core.R
import io.alnelio.android.core.TestDatabase
import io.alnelio.android.core.TestProfiles
import io.alnelio.android.core.TestServer
import io.alnelio.android.core.TestUi.click
import io.alnelio.android.core.TestUi.clickNavigation
import io.alnelio.android.core.TestUi.shows
import io.alnelio.android.core.TestUi.type
import io.alnelio.android.core.TestUi.waitForToast
import io.alnelio.android.core.TestUi.waitUntil
import io.alnelio.android.core.common.domain.adapter.AndroidSecureIdProvider
import io.alnelio.android.core.common.domain.adapter.DatasetDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.DefaultProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.adapter.ProfileDataEncryptionService
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.common.domain.dto.PrimaryDataset
import io.alnelio.android.core.cryptography.encodeToBase64String
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddProfileActivityTest {

    /**
     * Touching the server here starts it and points the app at it before any activity is built.
     */
    private val server = TestServer.server
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * setup() moves the activity through create, start and resume, so its first screen is ready
     * for input.
     */
    private fun start(mode: AddProfileMode): AddProfileActivity =
        Robolectric.buildActivity(AddProfileActivity::class.java, AddProfileActivity.getIntent(app, mode)).setup().get()

    /**
     * The organisation id and personal email are fixed, so only the name, corporate email and
     * phone vary between tests.
     */
    private fun AddProfileActivity.submitForm(name: String, email: String, phone: String) {
        type(R.id.register_profile_edit_text_employee_name, name)
        type(R.id.register_profile_edit_text_organisation_id, "acme")
        type(R.id.register_profile_edit_text_corporate_email_id, email)
        type(R.id.register_profile_edit_text_personal_email_id, "ann@mail.example")
        type(R.id.register_profile_edit_text_contact_number, phone)
        click(R.id.register_profile_button_confirm)
    }

    private fun AddProfileActivity.verify(smsCode: String, emailCode: String) {
        type(R.id.verify_profile_edit_text_sms_code, smsCode)
        type(R.id.verify_profile_edit_text_email_code, emailCode)
        click(R.id.verify_profile_button_verify)
    }

    /** Verifies with the codes the server sent to this phone and email, up to the save screen. */
    private fun AddProfileActivity.verifyWithSentCodes(phone: String, email: String) {
        val (smsCode, emailCode) = TestProfiles.sentCodes(phone, email)
        verify(smsCode, emailCode)
        // The save button showing means verification passed and the next screen is up.
        waitUntil { shows(R.id.save_profile_button_save) }
    }

    private fun AddProfileActivity.save(name: String, pin: String, confirmedPin: String) {
        type(R.id.save_profile_edit_text_profile_name, name)
        type(R.id.save_profile_edit_text_profile_pin, pin)
        type(R.id.save_profile_edit_text_confirm_pin, confirmedPin)
        click(R.id.save_profile_button_save)
    }

    private fun AddProfileActivity.acceptSuccessSheet() {
        // The sheet's view exists only after the fragment has been created, so the test waits for
        // it before tapping.
        waitUntil { supportFragmentManager.findFragmentByTag("addProfileSuccessBottomSheet")?.view != null }
        supportFragmentManager.findFragmentByTag("addProfileSuccessBottomSheet")!!.requireView()
            .findViewById<View>(R.id.add_profile_success_button).performClick()
        assertTrue(isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    }


    @Test
    fun addsAProfileByHandAndStoresItEncrypted() {
        val activity = start(AddProfileMode.MANUAL)
        activity.submitForm("Ann Lee", "ann@acme.example", "5550101")
        waitUntil { activity.shows(R.id.verify_profile_button_verify) }
        activity.verifyWithSentCodes("5550101", "ann@acme.example")
        activity.save("Work", "1234", "1234")
        activity.acceptSuccessSheet()

        // The database reads run on Dispatchers.Default, off the main looper thread the test runs
        // on.
        runBlocking(Dispatchers.Default) {
            val database = TestDatabase.get()
            val profiles = ProfileDatabaseAdapter(database.profileDao())
            val profile = profiles.getAll().single()
            assertEquals("Work", profile.profileName)
            // The organization name comes from the server for the id "acme"; the form never typed
            // it.
            assertEquals("Acme Corporation", profiles.getProfileDisplayDetails(profile.profileId).organizationName)
            val stored = profiles.getProfileUserIdSeedAndSalt(profile.profileId)
            // Derives the key the way the app does, from PIN "1234", the stored salt and this
            // device's id.
            val key = DefaultProfileEncryptionKeyProvider(AndroidSecureIdProvider(app)).get("1234", stored.salt)
            val encryption = ProfileDataEncryptionService()
            val (smsCode, emailCode) = TestProfiles.sentCodes("5550101", "ann@acme.example")
            // The decrypted seed ends with the SMS code followed by the email code. Removing both
            // leaves the on-screen code, which is expected to be six characters.
            val onscreenCode = String(encryption.decrypt(key, stored.seed)).removeSuffix(smsCode + emailCode)
            assertEquals(6, onscreenCode.length)
            val primaryData = DatasetDatabaseAdapter(database.datasetDao()).getPrimaryDatasetData(profile.profileId)!!
            // The stored name is the lowercase "ann lee", although "Ann Lee" was typed, while the
            // emails and phone keep their typed text.
            assertEquals(
                PrimaryDataset("ann lee", "ann@acme.example", "ann@mail.example", "5550101"),
                PrimaryDataset.fromData(encryption.decrypt(key, primaryData))
            )
            // A row for "acme" in organization_public_key shows that the organization's key was
            // saved too.
            database.openHelper.readableDatabase
                .query("SELECT public_key FROM organization_public_key WHERE organization_id = ?", arrayOf("acme"))
                .use { assertTrue(it.moveToFirst()) }
        }
    }

    @Test
    fun addsAProfileFromAScannedQrCode() {
        val activity = start(AddProfileMode.QR_SCAN)
        // QR mode starts CaptureActivity for a result straight away, before any form is shown.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        // Builds text in the layout DefaultAddProfileDataParser accepts: the marker "0", a colon,
        // the Base64 organization id, a dot, then the Base64 of four details joined by semicolons.
        val qrText = "0:" + "acme".toByteArray().encodeToBase64String() + "." +
            "Bo Chan;bo@acme.example;bo@mail.example;5550202".toByteArray().encodeToBase64String()
        // Hands the text back as the scanner's result, as if a code had been read.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, qrText))

        waitUntil { activity.shows(R.id.verify_profile_button_verify) }
        activity.verifyWithSentCodes("5550202", "bo@acme.example")
        // An empty profile name is allowed; the saved profile is then named after the
        // organization, as checked below.
        activity.save("", "4321", "4321")
        activity.acceptSuccessSheet()

        val profile = runBlocking(Dispatchers.Default) { ProfileDatabaseAdapter(TestDatabase.get().profileDao()).getAll().single() }
        assertEquals("Acme Corporation", profile.profileName)
    }

    @Test
    fun eachStepShowsWhatItsChecksRefuse() {
        val activity = start(AddProfileMode.MANUAL)
        // An empty full name is refused with a toast, and the form stays in place for the next
        // submit.
        activity.submitForm("", "cy@acme.example", "5550303")
        waitForToast("Full Name is required")

        activity.submitForm("Cy Ode", "cy@acme.example", "5550303")
        waitUntil { activity.shows(R.id.verify_profile_button_verify) }
        activity.verify("000000", "000000")
        waitForToast("Invalid verification codes")

        activity.verifyWithSentCodes("5550303", "cy@acme.example")
        // A three-digit PIN and then mismatched PINs are each refused before the matching pair
        // saves.
        activity.save("Work", "123", "123")
        waitForToast("PIN must be 4 digits")
        activity.save("Work", "1234", "1243")
        waitForToast("PIN is not matching")
        activity.save("Work", "1234", "1234")
        activity.acceptSuccessSheet()

        // A second registration with the same name, email and phone is refused and leaves the
        // register form showing.
        val again = start(AddProfileMode.MANUAL)
        again.submitForm("Cy Ode", "cy@acme.example", "5550303")
        waitForToast("Profile already exists")
        assertTrue(again.shows(R.id.register_profile_button_confirm))
    }

    @Test
    fun unreadableQrCodeAndCancellingEndWithoutAProfile() {
        val scanned = start(AddProfileMode.QR_SCAN)
        val scan = shadowOf(scanned).nextStartedActivityForResult
        // "0:not-a-profile" passes the marker check but has no dot, so the second split gives one
        // part and the parser returns DataIsInvalid.
        shadowOf(scanned).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "0:not-a-profile"))
        waitForToast("Invalid QR code")
        // An unreadable code ends the activity with RESULT_CANCELED instead of opening the form.
        assertTrue(scanned.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanned).resultCode)

        val manual = start(AddProfileMode.MANUAL)
        // Tapping the toolbar's navigation button also finishes with RESULT_CANCELED.
        manual.clickNavigation(R.id.register_profile_toolbar)
        waitUntil { manual.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(manual).resultCode)
    }
}
