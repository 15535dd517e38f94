/*
 * Runs the profile registration and verification adapters over the shared OkHttp client against
 * the test server, and checks what each returns. The first test registers, then builds an OSMCode
 * from the on-screen code in the registration result and the two codes the server put in its
 * outbox, and verifies with it. The second test checks that refusals come back as Error results
 * that carry the server's message. Verification always follows a registration, because it needs
 * the user id and on-screen code that the registration returns.
 */
package io.alnelio.android.core.addprofile.adapter

import io.alnelio.android.core.TestServer
import io.alnelio.android.core.addprofile.domain.ProfileRegistrationGateway.ProfileRegistrationRequest
import io.alnelio.android.core.addprofile.domain.ProfileRegistrationGateway.ProfileRegistrationResult
import io.alnelio.android.core.addprofile.domain.ProfileVerificationGateway.ProfileVerificationRequest
import io.alnelio.android.core.addprofile.domain.ProfileVerificationGateway.ProfileVerificationResult
import io.alnelio.android.core.common.domain.Profile
import io.alnelio.android.core.common.domain.dto.OSMCode
import io.alnelio.android.core.common.domain.dto.PrimaryDataset
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRegistrationAdapterTest {

    private val server = TestServer.server
    private val registration = ProfileRegistrationAdapter(OkHttpAlneLioClient.INSTANCE)
    private val verification = ProfileVerificationAdapter(OkHttpAlneLioClient.INSTANCE)
    /**
     * The fourth and second values are the recipients looked up in the server outbox below, so
     * changing them means changing those lookups too.
     */
    private val dataset = PrimaryDataset("ann lee", "ann@acme.example", "ann@mail.example", "5550001")

    @Test
    fun registeredProfileIsVerifiedWithTheCodesTheServerSent() = runBlocking {
        // The cast throws ClassCastException on an Error result, which fails the test with the
        // wrong type instead of a message.
        val registered = registration.registerProfile(ProfileRegistrationRequest("acme", dataset))
            as ProfileRegistrationResult.Success
        // The user id the server returns must equal the one derived locally from the organization
        // id and the work address.
        assertEquals(Profile.generateUserId("acme", "ann@acme.example"), registered.userId)

        // The order is on-screen code, then the code sent to "5550001", then the code sent to the
        // work address. last picks the newest message for each recipient and throws if there is
        // none.
        val codes = OSMCode(
            registered.onscreenCode,
            server.outbox.last { it.to == "5550001" }.code,
            server.outbox.last { it.to == "ann@acme.example" }.code
        )
        val verified = verification.verifyProfile(ProfileVerificationRequest("acme", registered.userId, codes))
            as ProfileVerificationResult.Success

        assertEquals("Acme Corporation", verified.organizationName)
        assertEquals(codes, verified.osmCode)
        // Only the primary dataset comes back after verification.
        assertEquals(listOf("primary"), verified.datasets.map { it.type })
    }

    @Test
    fun serverRefusalReachesTheCallerAsItsUserError() = runBlocking {
        // An unknown organization id gives an Error that carries the server's text.
        assertEquals(
            ProfileRegistrationResult.Error("Unknown organization"),
            registration.registerProfile(ProfileRegistrationRequest("nowhere", dataset))
        )
        val registered = registration.registerProfile(ProfileRegistrationRequest("acme", dataset))
            as ProfileRegistrationResult.Success
        // A valid on-screen code paired with two wrong codes is refused as a whole.
        assertEquals(
            ProfileVerificationResult.Error("Invalid verification codes"),
            verification.verifyProfile(
                ProfileVerificationRequest("acme", registered.userId, OSMCode(registered.onscreenCode, "000000", "x"))
            )
        )
    }
}
