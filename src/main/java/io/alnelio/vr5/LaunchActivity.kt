/*
 * Opens MainActivity and finishes right away, so this screen does not remain in the back stack.
 */
package io.alnelio.vr5

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class LaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(MainActivity.getIntent(this))
        finish()
    }
}
