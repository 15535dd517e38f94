package io.alnelio.android.core

import io.alnelio.android.core.storage.db.AlneLioDatabase
import org.robolectric.RuntimeEnvironment

/**
 * The app keeps one database per process; each test gets a new, empty one.
 */
object TestDatabase {

    fun get(): AlneLioDatabase = AlneLioDatabase.getInstance(RuntimeEnvironment.getApplication())

    fun reset() {
        val field = AlneLioDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as AlneLioDatabase?)?.close()
        field.set(null, null)
    }
}
