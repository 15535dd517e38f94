/*
 * Checks that a profile added through the registration flow comes back from
 * AlneLio.getRegisteredProfiles as a PIDProfile with its id and name.
 */
package io.alnelio.android.core

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlneLioTest {

    /**
     * Dropping the database after each test keeps the profile list limited to what the next test
     * adds.
     */
    @After
    fun tearDown() = TestDatabase.reset()

    @Test
    fun registeredProfilesReachTheCallerOfTheSdk() {
        val work = TestProfiles.add("Work", "ola@acme.example")
        val done = CountDownLatch(1)
        var profiles: List<PIDProfile>? = null

        AlneLio(RuntimeEnvironment.getApplication()).getRegisteredProfiles(object : AlneLio.PIDResultCallback<List<PIDProfile>> {
            override fun onSuccess(result: List<PIDProfile>) {
                profiles = result
                done.countDown()
            }

            override fun onError(e: Exception) = throw e
        })

        // If onSuccess never runs, await returns false after ten seconds, so the test fails
        // instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(PIDProfile(work.id, "Work")), profiles)
    }
}
