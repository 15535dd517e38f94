/*
 * Drives the add-profile, key pair and upload classes directly, without screens, against the
 * shared test database. add runs registration, verification and saving in that order. Each step's
 * entry goes to the next step, and the codes are read from the server's outbox in between. The PIN
 * given to add must be the one passed later to generateKeyPair, uploadKey and wrongPin; all of
 * them default to "1234".
 */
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
import io.alnelio.android.core.common.domain.adapter.ProfileKeyPairDatabaseAdapter
import io.alnelio.android.core.cryptography.SHA256withECDSA
import io.alnelio.android.core.cryptography.Secp256k1ECKeyPairGenerator
import io.alnelio.android.core.network.okhttp.OkHttpAlneLioClient
import io.alnelio.android.core.viewprofile.adapter.DefaultProfilePublicKeyUploader
import io.alnelio.android.core.viewprofile.domain.GenerateProfileKeyPair
import io.alnelio.android.core.viewprofile.domain.GenerateProfileKeyPairImpl
import io.alnelio.android.core.viewprofile.domain.UploadProfilePublicKey
import io.alnelio.android.core.viewprofile.domain.UploadProfilePublicKeyImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * Adds profiles through the app's own add-profile classes, registered and verified with the
 * replacement server, for tests of the screens that use them.
 */
object TestProfiles {

    /**
     * Holds the row id the profile was saved under and the user id from the verified add-profile
     * entry.
     */
    class Added(val id: Long, val userId: String)

    /**
     * This is a getter, so each use builds a new provider, which reads the device id from the
     * Robolectric application.
     */
    private val keyProvider get() = DefaultProfileEncryptionKeyProvider(AndroidSecureIdProvider(RuntimeEnvironment.getApplication()))

    /**
     * The generation result is returned without being checked, unlike in uploadKey.
     */
    fun generateKeyPair(profileId: Long, pin: String = "1234") = runBlocking {
        val database = TestDatabase.get()
        GenerateProfileKeyPairImpl(
            ProfileDatabaseAdapter(database.profileDao()), ProfileDataEncryptionService(), Secp256k1ECKeyPairGenerator(),
            ProfileKeyPairDatabaseAdapter(database.profileKeyPairDao()), keyProvider
        )(GenerateProfileKeyPair.ProfileKeyPairGenerationRequest(profileId, pin))
    }

    /** Makes the profile's key pair and uploads its public key to the server. */
    fun uploadKey(profileId: Long, pin: String = "1234") = runBlocking {
        // The upload reads the encrypted private key, so a key pair has to exist first.
        generateKeyPair(profileId, pin)
        val database = TestDatabase.get()
        UploadProfilePublicKeyImpl(
            ProfileDatabaseAdapter(database.profileDao()), DatasetDatabaseAdapter(database.datasetDao()),
            ProfileKeyPairDatabaseAdapter(database.profileKeyPairDao()), ProfileDataEncryptionService(), SHA256withECDSA(),
            DefaultProfilePublicKeyUploader(OkHttpAlneLioClient.INSTANCE), keyProvider
        )(UploadProfilePublicKey.UploadProfilePublicKeyRequest(profileId, pin)).let {
            // check throws IllegalStateException with the result in its message, so a
            // PinIsIncorrect or an Error fails the calling test.
            check(it is UploadProfilePublicKey.UploadProfilePublicKeyResult.Success) { "Upload failed: $it" }
        }
    }

    /** The SMS and email codes the server last sent for this phone and email. */
    fun sentCodes(phone: String, email: String): Pair<String, String> = TestServer.server.outbox.let { outbox ->
        outbox.last { it.to == phone }.code to outbox.last { it.to == email }.code
    }

    /**
     * A PIN other than [pin] whose key fails to open the profile's seed: AES padding alone lets
     * about one wrong key in 256 through, which would make a test of a wrong PIN flaky.
     */
    fun wrongPin(profileId: Long, pin: String = "1234"): String = runBlocking(Dispatchers.Default) {
        // The encrypted seed and its salt are read once and reused for each candidate.
        val stored = ProfileDatabaseAdapter(TestDatabase.get().profileDao()).getProfileSeedAndSalt(profileId)
        (0..9999).map { "%04d".format(it) }.first { candidate ->
            candidate != pin && runCatching {
                ProfileDataEncryptionService().decrypt(keyProvider.get(candidate, stored.salt), stored.seed)
            }.isFailure
        }
    }

    fun add(name: String, email: String, organizationId: String = "acme", pin: String = "1234"): Added = runBlocking {
        // Reading the property starts the lazy server and sets its base URL before the first
        // request is made.
        TestServer.server
        val database = TestDatabase.get()
        val profiles = ProfileDatabaseAdapter(database.profileDao())
        // The phone is derived from the email so that sentCodes can find this profile's SMS code
        // by phone. hashCode can be negative, giving for example "555-42".
        val phone = "555" + email.hashCode()
        // The casts expect Success at each step; any other result throws ClassCastException and
        // fails the test at that step.
        val registered = RegisterProfileImpl(ProfileRegistrationAdapter(OkHttpAlneLioClient.INSTANCE), profiles)(
            RegisterProfile.ProfileRegistrationRequest(organizationId, "Test User", email, "home@mail.example", phone)
        ) as RegisterProfile.ProfileRegistrationResult.Success
        // This must run after registration, since it takes the last code sent to each address and
        // throws NoSuchElementException when there is none.
        val (smsCode, emailCode) = sentCodes(phone, email)
        val verified = VerifyProfileImpl(ProfileVerificationAdapter(OkHttpAlneLioClient.INSTANCE))(
            VerifyProfile.ProfileVerificationRequest(registered.onscreenCode, smsCode, emailCode, registered.ongoingAddProfileEntry)
        ) as VerifyProfile.ProfileVerificationResult.Success
        // Saving encrypts the profile's data with a key made from this PIN, so later calls must
        // pass the same PIN.
        val saved = SaveProfileImpl(
            profiles,
            DatasetDatabaseAdapter(database.datasetDao()),
            OrganizationPublicKeyDatabaseAdapter(database.organizationPublicKeyDao()),
            ProfileDataEncryptionService(),
            keyProvider
        )(SaveProfile.SaveProfileRequest(name, pin, verified.ongoingAddProfileEntry)) as SaveProfile.SaveProfileResult.Success
        Added(saved.profileId, verified.ongoingAddProfileEntry.userId)
    }
}
