/*
 * Registers a profile's public key with the server. It loads the stored key pair, profile seed and
 * primary dataset for one profile, then signs a fixed verification string with the profile's EC
 * private key. It POSTs the public key, that string, the signature and the dataset as JSON, with
 * organization, employee and PID-token headers. execute drives the whole sequence and stops with a
 * Result.Failure at the first failed read or upload; only after the server accepts the request
 * does it mark the key as uploaded in ProfileKeyPairStorage.
 */
package io.alnelio.android.core.profiledetail

import io.alnelio.android.core.cryptography.AlneLioECCryptoProvider
import io.alnelio.android.core.cryptography.decodeBase64String
import io.alnelio.android.core.cryptography.encodeToBase64String
import io.alnelio.android.core.model.PrimaryDataset
import io.alnelio.android.core.model.UploadProfilePublicKeyParams
import io.alnelio.android.core.network.CONTENT_TYPE_JSON
import io.alnelio.android.core.network.HEADER_CONTENT_TYPE
import io.alnelio.android.core.network.HEADER_EMPLOYEE_ID
import io.alnelio.android.core.network.HEADER_ORGANIZATION_ID
import io.alnelio.android.core.network.HEADER_PID_TOKEN
import io.alnelio.android.core.network.HttpMethod
import io.alnelio.android.core.network.HttpRequest
import io.alnelio.android.core.network.NetworkException
import io.alnelio.android.core.network.AlneLioHttpClient
import io.alnelio.android.core.network.getErrorMessage
import io.alnelio.android.core.pidtoken.PidTokenGenerator
import io.alnelio.android.core.storage.DatasetStorage
import io.alnelio.android.core.storage.ProfileKeyPairStorage
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.util.AlneLioJsonUtil
import io.alnelio.android.core.util.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Task to upload profile public key and primary dataset data to the server.
 */
internal class UploadProfilePublicKeyTask(
    private val profileStorage: ProfileStorage,
    private val profileKeyPairStorage: ProfileKeyPairStorage,
    private val datasetStorage: DatasetStorage,
    private val pidTokenGenerator: PidTokenGenerator,
    private val alneLioECCryptoProvider: AlneLioECCryptoProvider,
    private val alneLioHttpClient: AlneLioHttpClient,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    /**
     * The endpoint path is appended to the base URL in createUploadProfilePublicKeyRequest, and
     * the constant below is both signed and sent as the verification data.
     */
    companion object {
        private const val ENDPOINT_UPLOAD_PROFILE_PUBLIC_KEY = "organizations/employees/publickey"

        /**
         * Fixed data used for signature generation along with user's EC private key.
         */
        private const val UPLOAD_PROFILE_KEY_DATA = "ABCD1234"
    }

    /**
     * All storage reads, signing and the HTTP send run inside workDispatcher, which is
     * Dispatchers.Default unless injected otherwise. Exceptions other than NetworkException, such
     * as a too-short dataset string, are not caught here and propagate to the caller.
     */
    suspend fun execute(
        profileId: Long,
    ): Result<ProfileKeyPairStorage.ProfileKeyPairStatus> = withContext(workDispatcher) {
        // The key pair is read first, so a missing pair fails before any profile or dataset
        // storage is touched.
        val profileKeyPair = profileKeyPairStorage.get(profileId) ?: return@withContext Result.Failure(
            "Failed to load profile keypair",
        )

        val profileWithSeedResult =
            profileStorage.getProfileWithSeed(
                profileId = profileId,
            )
        // The seed carries the user id, organization id and seed for the PID token, so the upload
        // cannot proceed without it.
        if (profileWithSeedResult !is Result.Success) return@withContext Result.Failure("Failed to read profile data")

        val primaryDatasetDataResult =
            datasetStorage.getPrimaryDatasetDataForProfile(
                profileId = profileId,
            )
        if (primaryDatasetDataResult !is Result.Success) return@withContext Result.Failure("Failed to read profile data")

        // The stored dataset is a semicolon-joined string that is split into the four name fields
        // sent in the request body.
        val primaryDataset = constructPrimaryDataset(primaryDatasetDataResult.value)

        val profileWithSeed = profileWithSeedResult.value
        val uploadResult =
            uploadProfilePublicKey(
                profileKeyPair = profileKeyPair,
                profileSeed = profileWithSeed,
                primaryDataset = primaryDataset,
            )

        // The upload's own message, such as a server error text, is passed through unchanged
        // rather than replaced with a generic one.
        if (uploadResult is Result.Failure) return@withContext Result.Failure(uploadResult.message)

        // The key is marked only after a successful upload, so a rejected or failed request never
        // flags it as uploaded.
        val uploadKeyResult = profileKeyPairStorage.setProfilePublicKeyAsUploaded(profileId)
        if (uploadKeyResult is Result.Success) {
            // The returned status is built locally with isUploadToServerCompleted = true rather
            // than reread from storage.
            Result.Success(
                ProfileKeyPairStorage.ProfileKeyPairStatus(
                    id = profileId,
                    publicKey = profileKeyPair.publicKey,
                    isUploadToServerCompleted = true,
                ),
            )
        } else Result.Failure("Failed to read profile data")
    }

    /**
     * Generates signature using the profile's EC private key for public key verification purpose. Then sends a request
     * to the server to upload the profile's public key.
     */
    private suspend fun uploadProfilePublicKey(
        profileKeyPair: ProfileKeyPairStorage.ProfileKeyPair,
        profileSeed: ProfileStorage.ProfileSeed,
        primaryDataset: PrimaryDataset,
    ): Result<Unit> {
        // The same string is both signed and placed in the body, so the signature travels with the
        // exact data it covers.
        val publicKeyVerificationData = UPLOAD_PROFILE_KEY_DATA

        val publicKeyVerificationSignature =
            generateSignatureForPublicKeyVerification(
                verificationData = publicKeyVerificationData,
                profilePrivateKey = profileKeyPair.privateKey,
            )

        // A fresh PID token is generated from the profile seed for each upload and sent as a
        // header.
        val pidToken = pidTokenGenerator.generateToken(profileSeed.seed)
        val request =
            createUploadProfilePublicKeyRequest(
                userId = profileSeed.userId,
                organizationId = profileSeed.organizationId,
                pidToken = pidToken,
                profilePublicKey = profileKeyPair.publicKey,
                publicKeyVerificationData = publicKeyVerificationData,
                publicKeyVerificationSignature = publicKeyVerificationSignature,
                primaryDataset = primaryDataset,
            )

        // Only NetworkException is turned into a Failure; a non-successful response is handled
        // without an exception.
        return try {
            val response =
                alneLioHttpClient.send(request)
            if (response.isSuccessful) {
                Result.Success(Unit)
            } else {
                // The server's error message is preferred, with the generic text used only when
                // none can be extracted.
                Result.Failure(
                    message = response.getErrorMessage() ?: "Failed to upload profile public key",
                )
            }
        } catch (e: NetworkException) {
            Result.Failure(
                message = e.localizedMessage ?: "Failed to upload profile public key",
                cause = e,
            )
        }
    }

    private fun generateSignatureForPublicKeyVerification(
        verificationData: String,
        profilePrivateKey: String,
    ): String {
        // The stored private key is Base64 text of PKCS#8 bytes, so it is decoded before being
        // parsed into an EC key.
        val decodedProfilePrivateKey = decodeBase64String(data = profilePrivateKey)
        val profileECPrivateKey =
            alneLioECCryptoProvider.readPKCS8EncodedECPrivateKey(
                pkcs8EncodedPrivateKey = decodedProfilePrivateKey,
            )
        // Kotlin's toByteArray() defaults to UTF-8, so the signed bytes are the UTF-8 encoding of
        // the verification string.
        val verificationDataInByteArray = verificationData.toByteArray()
        val signature =
            alneLioECCryptoProvider.ecdsaSign(
                data = verificationDataInByteArray,
                ecPrivateKey = profileECPrivateKey,
            )
        // The raw ECDSA signature bytes are Base64-encoded so they can be placed in the JSON body
        // as a string.
        return signature.encodeToBase64String()
    }

    private fun createUploadProfilePublicKeyRequest(
        userId: String,
        organizationId: String,
        pidToken: String,
        profilePublicKey: String,
        publicKeyVerificationData: String,
        publicKeyVerificationSignature: String,
        primaryDataset: PrimaryDataset,
    ): HttpRequest {
        // With Map plus, entries on the right replace same-named default headers, so these four
        // values win over DEFAULT_HEADERS.
        val headers =
            HttpRequest.DEFAULT_HEADERS +
                mapOf(
                    HEADER_CONTENT_TYPE to CONTENT_TYPE_JSON,
                    HEADER_ORGANIZATION_ID to organizationId,
                    HEADER_EMPLOYEE_ID to userId,
                    HEADER_PID_TOKEN to pidToken,
                )

        val uploadProfilePublicKeyParams =
            UploadProfilePublicKeyParams(
                profilePublicKey = profilePublicKey,
                publicKeyVerificationData = publicKeyVerificationData,
                publicKeyVerificationSignature = publicKeyVerificationSignature,
                primaryDataset = primaryDataset,
            )

        // The params object is flattened to a map and serialized to a JSON string for the POST
        // body.
        val uploadProfilePublicKeyRequestBody =
            AlneLioJsonUtil.mapToJsonObject(uploadProfilePublicKeyParams.toParamsMap()).toString()

        return HttpRequest(
            url = "https://staging.auth-service.example/api/v1/$ENDPOINT_UPLOAD_PROFILE_PUBLIC_KEY",
            method = HttpMethod.POST,
            headers = headers,
            body = uploadProfilePublicKeyRequestBody,
        )
    }

    private fun constructPrimaryDataset(primaryDatasetDataString: String): PrimaryDataset {
        // Fields are taken by position: "A;;C;D" gives firstName "A", middleName "", lastName "C",
        // fatherHusbandName "D". Parts beyond the fourth are ignored, and fewer than four parts
        // makes the indexing throw IndexOutOfBoundsException.
        val values = primaryDatasetDataString.split(";")
        return PrimaryDataset(
            firstName = values[0],
            middleName = values[1],
            lastName = values[2],
            fatherHusbandName = values[3],
        )
    }
}
