package io.alnelio.android.core

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Drives screens as a user would: the main looper runs while the app works on its background
 * threads and the replacement server answers.
 */
object TestUi {

    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the navigation button of the toolbar with this id. */
    fun Activity.clickNavigation(toolbarId: Int) {
        val toolbar = findViewById<ViewGroup>(toolbarId)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types the PIN on the number pad and authenticates. */
    fun Activity.enterPin(pin: String) {
        val keys = listOf(
            R.id.profile_pin_button_number_pad_0, R.id.profile_pin_button_number_pad_1, R.id.profile_pin_button_number_pad_2,
            R.id.profile_pin_button_number_pad_3, R.id.profile_pin_button_number_pad_4, R.id.profile_pin_button_number_pad_5,
            R.id.profile_pin_button_number_pad_6, R.id.profile_pin_button_number_pad_7, R.id.profile_pin_button_number_pad_8,
            R.id.profile_pin_button_number_pad_9
        )
        waitUntil { shows(R.id.profile_pin_button_authenticate) }
        repeat(4) { click(R.id.profile_pin_button_number_pad_backspace) }
        pin.forEach { click(keys[it - '0']) }
        click(R.id.profile_pin_button_authenticate)
    }

    /** The fragment with this tag, wherever it was added: the activity's or a fragment's manager. */
    fun FragmentManager.find(tag: String): Fragment? =
        findFragmentByTag(tag) ?: fragments.firstNotNullOfOrNull { it.childFragmentManager.find(tag) }

    /** How many fragments with this tag there are, in this manager and its fragments' managers. */
    fun FragmentManager.count(tag: String): Int =
        fragments.count { it.tag == tag } + fragments.sumOf { it.childFragmentManager.count(tag) }

    fun Activity.shows(id: Int): Boolean = findViewById<View>(id)?.isShown == true
}
