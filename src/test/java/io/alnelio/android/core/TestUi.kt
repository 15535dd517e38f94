package io.alnelio.android.core

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import org.robolectric.Shadows.shadowOf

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

    fun Activity.shows(id: Int): Boolean = findViewById<View>(id)?.isShown == true
}
