/*
 * Tests the app's home screen, reached from LaunchActivity, which starts MainActivity. The tests
 * cover the empty state with its two add buttons, the list of profile cards and the buttons that
 * open the profile screen, the add options and swift login, and the reload after other screens
 * return. The screens that MainActivity starts are never run. The tests read the intents recorded
 * by its shadow and feed results back with receiveResult. tearDown resets the database after each
 * test.
 */
package io.alnelio.vr5

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.alnelio.android.core.TestDatabase
import io.alnelio.android.core.TestProfiles
import io.alnelio.android.core.TestUi.click
import io.alnelio.android.core.TestUi.find
import io.alnelio.android.core.TestUi.shows
import io.alnelio.android.core.TestUi.waitUntil
import io.alnelio.android.core.addprofile.AddProfileActivity
import io.alnelio.android.core.addprofile.AddProfileMode
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.swiftlogin.SwiftLoginActivity
import io.alnelio.android.core.viewprofile.ViewProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() = TestDatabase.reset()

    /** Starts the app from its launcher activity and follows it to the home screen. */
    private fun launch(): MainActivity {
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The launcher is expected to start MainActivity. That intent is then used to build
        // MainActivity, so any extras it carries reach the home screen.
        val home = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
    }

    private fun MainActivity.profileNames(): List<String> {
        // Returns an empty list while the list view is not in the layout, as in the empty state.
        // Children that lack the name view are skipped.
        val list = findViewById<RecyclerView>(R.id.added_profiles_recycler_view) ?: return emptyList()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.item_profile_card_text_view_name) }
            .map { it.text.toString() }
    }

    /**
     * first throws NoSuchElementException if no card shows this name.
     */
    private fun MainActivity.profileCard(name: String) = findViewById<RecyclerView>(R.id.added_profiles_recycler_view).let { list ->
        (0 until list.childCount).map(list::getChildAt)
            .first { it.findViewById<TextView>(R.id.item_profile_card_text_view_name)?.text == name }
    }


    @Test
    fun emptyStateOpensAddProfileByQrCodeOrByHand() {
        val home = launch()
        waitUntil { home.shows(R.id.no_profile_button_add_profile_scan_qr) }

        home.click(R.id.no_profile_button_add_profile_scan_qr)
        val byQr = shadowOf(home).nextStartedActivityForResult
        // The QR button starts AddProfileActivity for a result, with the mode passed as a
        // parcelable extra.
        assertEquals(AddProfileActivity.REQUEST_CODE, byQr.requestCode)
        assertEquals(AddProfileMode.QR_SCAN, byQr.intent.getParcelableExtra<AddProfileMode>(AddProfileActivity.EXTRA_ADD_PROFILE_MODE))
        // nextStartedActivityForResult takes the recorded intent off the queue, so this check
        // reads the intent from the second click.
        home.click(R.id.no_profile_button_add_profile_manual)
        assertEquals(AddProfileMode.MANUAL, shadowOf(home).nextStartedActivityForResult.intent
            .getParcelableExtra<AddProfileMode>(AddProfileActivity.EXTRA_ADD_PROFILE_MODE))
    }

    @Test
    fun profileListOpensProfilesTheAddOptionsAndSwiftLogin() {
        TestProfiles.add("Work", "max@acme.example")
        // The second profile belongs to another organization, and both profiles are listed.
        val home2 = TestProfiles.add("Home", "max@globex.example", organizationId = "globex")
        val home = launch()
        waitUntil { home.profileNames().size == 2 }
        assertEquals(listOf("Work", "Home"), home.profileNames())

        home.profileCard("Home").performClick()
        val profile = shadowOf(home).nextStartedActivityForResult
        assertEquals(ViewProfileActivity.REQUEST_CODE, profile.requestCode)
        // The card passes its profile id under "profile_id". -1 is what a missing extra would
        // give.
        assertEquals(home2.id, profile.intent.getLongExtra("profile_id", -1))

        home.click(R.id.item_home_add_profile_card_add_button)
        waitUntil { home.supportFragmentManager.find("addProfileOptionsBottomSheet")?.view != null }
        home.supportFragmentManager.find("addProfileOptionsBottomSheet")!!.requireView()
            .findViewById<View>(R.id.add_profile_options_button_add_manually).performClick()
        assertEquals(AddProfileMode.MANUAL, shadowOf(home).nextStartedActivityForResult.intent
            .getParcelableExtra<AddProfileMode>(AddProfileActivity.EXTRA_ADD_PROFILE_MODE))

        home.click(R.id.added_profiles_button_swift_login)
        assertEquals(SwiftLoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun resultsOfTheOtherScreensReloadTheList() {
        val work = TestProfiles.add("Work", "ned@acme.example")
        val home = launch()
        waitUntil { home.profileNames() == listOf("Work") }

        home.profileCard("Work").performClick()
        val profileScreen = shadowOf(home).nextStartedActivityForResult.intent
        // The row is deleted first, then the deleted result is delivered. The list reloads from
        // the database and shows the empty state and the toast.
        runBlocking(Dispatchers.Default) { ProfileDatabaseAdapter(TestDatabase.get().profileDao()).deleteProfileHavingId(work.id) }
        shadowOf(home).receiveResult(profileScreen, ViewProfileActivity.RESULT_PROFILE_DELETED, null)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Profile deleted" && home.shows(R.id.no_profile_button_add_profile_manual) }

        home.click(R.id.no_profile_button_add_profile_manual)
        val addScreen = shadowOf(home).nextStartedActivityForResult.intent
        // The new profile is stored before RESULT_OK is delivered, so the reload finds "Home" in
        // place of the deleted "Work".
        TestProfiles.add("Home", "ned@globex.example", organizationId = "globex")
        shadowOf(home).receiveResult(addScreen, Activity.RESULT_OK, null)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Profile added" && home.profileNames() == listOf("Home") }
    }
}
