/*
 * Checks the Room-backed adapters for profiles, datasets, profile key pairs and organization keys
 * against the test database, with encryption keys derived from a PIN and salt. saveProfile writes
 * the profile first and uses the row id it returns for the datasets and the key pair. The tests
 * then read these rows back through the adapter queries, check that a key from another PIN fails
 * to decrypt, and check that deleting a profile leaves none of its datasets or key pair. tearDown
 * resets the database after each test, so tests share no rows.
 */
package io.alnelio.android.core.storage

import io.alnelio.android.core.TestDatabase
import io.alnelio.android.core.common.domain.DatasetDatabase
import io.alnelio.android.core.common.domain.OrganizationPublicKeyDatabase
import io.alnelio.android.core.common.domain.Profile
import io.alnelio.android.core.common.domain.ProfileDataEncryption
import io.alnelio.android.core.common.domain.ProfileDatabase
import io.alnelio.android.core.common.domain.ProfileKeyPairDatabase
import io.alnelio.android.core.common.domain.adapter.AndroidSecureIdProvider
import io.alnelio.android.core.common.domain.adapter.DatasetDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.DefaultProfileEncryptionKeyProvider
import io.alnelio.android.core.common.domain.adapter.OrganizationPublicKeyDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.ProfileDataEncryptionService
import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.common.domain.adapter.ProfileKeyPairDatabaseAdapter
import io.alnelio.android.core.common.domain.dto.OSMCode
import io.alnelio.android.core.common.domain.dto.PrimaryDataset
import io.alnelio.android.core.common.domain.dto.ProfileKeyPairStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileStorageTest {

    /**
     * Every adapter wraps a DAO of this one database, so rows written through one adapter can be
     * read through another.
     */
    private val database = TestDatabase.get()
    private val profiles = ProfileDatabaseAdapter(database.profileDao())
    private val datasets = DatasetDatabaseAdapter(database.datasetDao())
    private val keyPairs = ProfileKeyPairDatabaseAdapter(database.profileKeyPairDao())
    private val organizationKeys = OrganizationPublicKeyDatabaseAdapter(database.organizationPublicKeyDao())
    private val encryption = ProfileDataEncryptionService()
    /**
     * The keys depend on the PIN and salt given to get, and the tests rebuild a key from the same
     * pair to decrypt what an earlier key encrypted.
     */
    private val keyProvider =
        DefaultProfileEncryptionKeyProvider(AndroidSecureIdProvider(RuntimeEnvironment.getApplication()))

    /**
     * The salt is fixed to the bytes 0 to 15, so each call to keyProvider.get with the same PIN
     * gives a matching key within a test.
     */
    private val salt = ByteArray(16) { it.toByte() }
    private val seed = Profile.generateSeed(OSMCode("123456", "654321", "111222"))
    private val primaryDataset = PrimaryDataset("Ann Lee", "ann@corp.example", "ann@mail.example", "555")

    @After
    fun tearDown() = TestDatabase.reset()

    /** Saves a profile as the add-profile flow does, with a primary and a second dataset. */
    private suspend fun saveProfile(pin: String = "1234"): Long {
        val key = keyProvider.get(pin, salt)
        // save returns the generated row id. Every row written after this refers to that id.
        val profileId = profiles.save(
            ProfileDatabase.Profile(
                name = "Work", organizationId = "org-1", userId = "user-1",
                organizationName = "Example Org", userFullName = "Ann Lee",
                seed = encryption.encrypt(key, seed), salt = salt
            )
        )
        // Only the primary dataset has encrypted data and verified = true. The second keeps its
        // default fields, and the count check below expects it not to count as verified.
        datasets.saveAll(listOf(
            DatasetDatabase.Dataset("Primary", "primary", "[]", encryption.encrypt(key, primaryDataset.data),
                "signature", verified = true, publicId = "ds-primary", profileId = profileId),
            DatasetDatabase.Dataset("Other", "other", "[]", signature = "signature",
                publicId = "ds-other", profileId = profileId)
        ))
        // The byte 7 is stored encrypted with the PIN key, while the byte 8 is stored as given and
        // read back as publicKey.
        keyPairs.save(ProfileKeyPairDatabase.ProfileKeyPair(profileId, encryption.encrypt(key, byteArrayOf(7)), byteArrayOf(8)))
        // The organization id matches the profile's organizationId, "org-1".
        organizationKeys.save(OrganizationPublicKeyDatabase.OrganizationPublicKey("org-1", "org-key"))
        return profileId
    }

    @Test
    fun profileDatasetsAndKeyPairAreReadBackThroughTheAdapters() = runBlocking<Unit>(Dispatchers.Default) {
        val profileId = saveProfile()

        assertEquals("Work", profiles.getAll().single().profileName)
        // The count for the organization and user pair is 1 after one save.
        assertEquals(1, profiles.getCount("org-1", "user-1"))
        val details = profiles.getProfileDisplayDetails(profileId)
        assertEquals(listOf(profileId, "Work", "Example Org", "Ann Lee"),
            listOf(details.id, details.name, details.organizationName, details.userFullName))
        assertEquals("user-1", profiles.getProfilesForOnlineLogin("org-1").single().userId)
        val upload = profiles.getProfileDataForUploadingPublicKey(profileId)
        assertArrayEquals(salt, upload.salt)

        val key = keyProvider.get("1234", salt)
        // The seed comes back still encrypted. Only the key rebuilt from "1234" and the same salt
        // turns it back into the original bytes.
        assertArrayEquals(seed, encryption.decrypt(key, profiles.getProfileUserIdSeedAndSalt(profileId).seed))
        assertEquals(primaryDataset,
            PrimaryDataset.fromData(encryption.decrypt(key, datasets.getPrimaryDatasetData(profileId)!!)))
        // Of the two ids given, only "ds-primary" is verified, so the count is 1.
        assertEquals(1, datasets.checkNumberOfDatasetsInGivenIdsThatAreVerified(profileId, listOf("ds-primary", "ds-other")))
        // Unknown public ids are dropped from the result without an error.
        assertEquals(listOf("ds-primary"),
            datasets.getProfileDatasetDataByPublicIds(profileId, listOf("ds-primary", "ds-unknown")).map { it.publicId })

        // A stored key pair reads as Generated(false) until its public key is marked uploaded, and
        // as Generated(true) after that.
        assertEquals(ProfileKeyPairStatus.Generated(false), keyPairs.getProfileKeyPairStatus(profileId))
        keyPairs.setProfilePublicKeyStatusAsUploaded(profileId)
        assertEquals(ProfileKeyPairStatus.Generated(true), keyPairs.getProfileKeyPairStatus(profileId))
        assertArrayEquals(byteArrayOf(8), keyPairs.getProfileKeyPair(profileId).publicKey)
    }

    @Test
    fun keyFromAnotherPinDoesNotDecryptTheSeed() = runBlocking<Unit>(Dispatchers.Default) {
        val profileId = saveProfile(pin = "1234")
        val encryptedSeed = profiles.getProfileSeed(profileId)

        // The key from the PIN used at save decrypts the seed. A key from any other PIN with the
        // same salt must throw DecryptionException.
        assertArrayEquals(seed, encryption.decrypt(keyProvider.get("1234", salt), encryptedSeed))
        assertThrows(ProfileDataEncryption.DecryptionException::class.java) {
            encryption.decrypt(keyProvider.get("4321", salt), encryptedSeed)
        }
    }

    @Test
    fun deletingAProfileRemovesItsDatasetsAndKeyPair() = runBlocking<Unit>(Dispatchers.Default) {
        val profileId = saveProfile()

        // Only the profile is deleted here. The checks below show that its datasets and key pair
        // went with it: the primary data is null, the status is NotGenerated and there is no
        // upload status.
        profiles.deleteProfileHavingId(profileId)

        assertEquals(0, profiles.getAll().size)
        assertNull(datasets.getPrimaryDatasetData(profileId))
        assertEquals(ProfileKeyPairStatus.NotGenerated, keyPairs.getProfileKeyPairStatus(profileId))
        assertNull(keyPairs.getUploadStatusOfProfilePublicKey(profileId))
    }
}
