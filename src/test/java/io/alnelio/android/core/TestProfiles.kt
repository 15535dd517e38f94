package io.alnelio.android.core

import io.alnelio.android.core.addprofile.adapter.ProfileRegistrationAdapter
import io.alnelio.android.core.addprofile.adapter.ProfileVerificationAdapter
import io.alnelio.android.core.addprofile.domain.RegisterProfile
import io.alnelio.android.core.addprofile.domain.RegisterProfileImpl
import io.alnelio.android.core.addprofile.domain.SaveProfile
import io.alnelio.android.core.addprofile.domain.SaveProfileImpl
import io.alnelio.android.core.addprofile.domain.VerifyProfile
import io.alnelio.android.core.addprofile.domain.VerifyProfileImpl
import io.alnelio.android.core.common.domain.adapter.AndroidSecureIdProvider
import io.alnelio.android.core.common.domain.adapter.DatasetDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.DefaultProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.adapter.OrganizationPublicKeyDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.ProfileDataEncryptionService
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * Adds profiles through the app's own add-profile classes, registered and verified with the
 * replacement server, for tests of the screens that use them.
 */
object TestProfiles {

    class Added(val id: Long, val userId: String)

    /** The SMS and email codes the server last sent for this phone and email. */
    fun sentCodes(phone: String, email: String): Pair<String, String> = TestServer.server.outbox.let { outbox ->
        outbox.last { it.to == phone }.code to outbox.last { it.to == email }.code
    }

    /**
     * A PIN other than [pin] whose key fails to open the profile's seed: AES padding alone lets
     * about one wrong key in 256 through, which would make a test of a wrong PIN flaky.
     */
    fun wrongPin(profileId: Long, pin: String = "1234"): String = runBlocking(Dispatchers.Default) {
        val stored = ProfileDatabaseAdapter(TestDatabase.get().profileDao()).getProfileSeedAndSalt(profileId)
        val keyProvider = DefaultProfileEncryptionKeyProvider(AndroidSecureIdProvider(RuntimeEnvironment.getApplication()))
        (0..9999).map { "%04d".format(it) }.first { candidate ->
            candidate != pin && runCatching {
                ProfileDataEncryptionService().decrypt(keyProvider.get(candidate, stored.salt), stored.seed)
            }.isFailure
        }
    }

    fun add(name: String, email: String, organizationId: String = "acme", pin: String = "1234"): Added = runBlocking {
        val database = TestDatabase.get()
        val profiles = ProfileDatabaseAdapter(database.profileDao())
        val phone = "555" + email.hashCode()
        val registered = RegisterProfileImpl(ProfileRegistrationAdapter(OkHttpAlneLioClient.INSTANCE), profiles)(
            RegisterProfile.ProfileRegistrationRequest(organizationId, "Test User", email, "home@mail.example", phone)
        ) as RegisterProfile.ProfileRegistrationResult.Success
        val (smsCode, emailCode) = sentCodes(phone, email)
        val verified = VerifyProfileImpl(ProfileVerificationAdapter(OkHttpAlneLioClient.INSTANCE))(
            VerifyProfile.ProfileVerificationRequest(registered.onscreenCode, smsCode, emailCode, registered.ongoingAddProfileEntry)
        ) as VerifyProfile.ProfileVerificationResult.Success
        val saved = SaveProfileImpl(
            profiles,
            DatasetDatabaseAdapter(database.datasetDao()),
            OrganizationPublicKeyDatabaseAdapter(database.organizationPublicKeyDao()),
            ProfileDataEncryptionService(),
            DefaultProfileEncryptionKeyProvider(AndroidSecureIdProvider(RuntimeEnvironment.getApplication()))
        )(SaveProfile.SaveProfileRequest(name, pin, verified.ongoingAddProfileEntry)) as SaveProfile.SaveProfileResult.Success
        Added(saved.profileId, verified.ongoingAddProfileEntry.userId)
    }
}
