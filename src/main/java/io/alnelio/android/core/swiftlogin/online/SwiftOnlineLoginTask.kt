package io.alnelio.android.core.swiftlogin.online

import io.alnelio.android.core.model.SwiftOnlineLoginParams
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
import io.alnelio.android.core.storage.ProfileStorage
import io.alnelio.android.core.swiftlogin.SwiftLoginData
import io.alnelio.android.core.util.AlneLioJsonUtil
import io.alnelio.android.core.util.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles Swift Online Login requests.
 * Swift Login flow is:
 * 1. If the profile data is locked, unlock it.
 * 2. Read the profile data.
 * 3. Read the requested datasets data.
 * 4. Generate a pidtoken.
 * 5. Create a Swift login request.
 * 6. Execute the request.
 * 7. Handle the response.
 */
internal class SwiftOnlineLoginTask(
    private val profileStorage: ProfileStorage,
    private val datasetStorage: DatasetStorage,
    private val pidTokenGenerator: PidTokenGenerator,
    private val alneLioHttpClient: AlneLioHttpClient,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val eventDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

    companion object {
        private const val ENDPOINT_SWIFT_LOGIN = "swift/complete"

        /** Converts Dataset to the corresponding LoginDataset. Treats null data as error. */
        private fun DatasetStorage.Dataset.toLoginDataset() =
            SwiftOnlineLoginParams.LoginDataset(
                publicId,
                checkNotNull(data) { "Dataset data must not be null for Swift login" },
            )
    }

    data class Params(val profileId: Long, val loginData: SwiftLoginData.OnlineLoginData)

    interface SwiftOnlineLoginListener {
        fun onDataLoaded()
        fun onLoginSuccess()
        fun onLoginFailure(message: String)
    }

    /** The Swift login listener provided by the caller. */
    private var listener: SwiftOnlineLoginListener? = null

    /** The data for the login request. */
    private var loginData: SwiftLoginData.OnlineLoginData? = null

    /** The profile data for the login. */
    private var profileSeed: ProfileStorage.ProfileSeed? = null

    /**
     * The data of the datasets that were requested.
     * This variable is null if one of the following is true:
     * * [start] has not loaded the data yet.
     * * some requested datasets are missing.
     */
    private var requestedDatasetsData: List<DatasetStorage.Dataset>? = null

    /**
     * Main entry point for the flow.
     */
    suspend fun start(params: Params, listener: SwiftOnlineLoginListener) {
        // Kept so that onDataUnlocked and the request step can report to the same listener later.
        this.listener = listener
        this.loginData = params.loginData

        // Storage reads run on workDispatcher. Every listener callback goes through dispatchEvent,
        // so the listener only runs on eventDispatcher.
        withContext(workDispatcher) {
            when (val profileReadResult = profileStorage.getProfileWithSeed(params.profileId)) {
                is Result.Failure -> dispatchEvent { listener.onLoginFailure("Failed to read profile data") }
                is Result.Success -> {
                    profileSeed = profileReadResult.value
                    val requestedDatasetsResult =
                        datasetStorage.getDataForProfile(params.profileId, params.loginData.requiredDatasetsIds)
                    // A null result means some requested dataset is missing. It is reported with
                    // the same message as a profile read failure.
                    if (requestedDatasetsResult != null) {
                        requestedDatasetsData = requestedDatasetsResult
                        dispatchEvent { listener.onDataLoaded() }
                    } else {
                        dispatchEvent { listener.onLoginFailure("Failed to read profile data") }
                    }
                }
            }
        }
    }

    /**
     * Called by the app when data is unlocked if the profile data was initially locked.
     * Sends the login request if data was loaded when [start] was invoked, otherwise reports a failure.
     */
    suspend fun onDataUnlocked() {
        withContext(workDispatcher) {
            // Local copies let the null checks smart-cast the mutable properties and give a
            // consistent snapshot for the rest of the block.
            val profileSeed = profileSeed
            val loginData = loginData
            val requestedDatasetsData = requestedDatasetsData
            // All three values must be set; the dataset list is empty when the request names no
            // datasets. A call before start has loaded its data is reported as a generic failure
            // and no request is sent.
            if (profileSeed != null && loginData != null && requestedDatasetsData != null) {
                val pidToken = pidTokenGenerator.generateToken(profileSeed.seed)
                // checkNotNull throws IllegalStateException if any dataset has null data. Only
                // NetworkException is caught below, so this exception propagates to the caller of
                // onDataUnlocked.
                val datasets = requestedDatasetsData.map { it.toLoginDataset() }
                sendSwiftOnlineLoginRequest(profileSeed, loginData, pidToken, datasets)
            } else {
                dispatchEvent { listener?.onLoginFailure("Swift login failed") }
            }
        }
    }

    private suspend fun sendSwiftOnlineLoginRequest(
        loginProfile: ProfileStorage.ProfileSeed,
        loginData: SwiftLoginData.OnlineLoginData,
        pidToken: String,
        loginDatasets: List<SwiftOnlineLoginParams.LoginDataset>,
    ) {
        withContext(workDispatcher) {
            val loginRequest = createSwiftOnlineLoginRequest(loginData.requestId, loginProfile, pidToken, loginDatasets)
            try {
                val loginResponse = alneLioHttpClient.send(loginRequest)
                if (loginResponse.isSuccessful) {
                    dispatchEvent { listener?.onLoginSuccess() }
                } else {
                    // If the response carries no readable error message, the failure message falls
                    // back to "Bad response".
                    val errorMessage = loginResponse.getErrorMessage()
                    if (errorMessage != null) {
                        dispatchEvent { listener?.onLoginFailure(errorMessage) }
                    } else {
                        dispatchEvent { listener?.onLoginFailure("Bad response") }
                    }
                }
            } catch (e: NetworkException) {
                // localizedMessage may be null, hence the generic fallback.
                dispatchEvent { listener?.onLoginFailure(e.localizedMessage ?: "Swift login failed") }
            }
        }
    }

    private fun createSwiftOnlineLoginRequest(
        loginRequestId: String,
        loginProfile: ProfileStorage.ProfileSeed,
        pidToken: String,
        loginDatasets: List<SwiftOnlineLoginParams.LoginDataset>,
    ): HttpRequest {

        // With Map plus, entries on the right replace any DEFAULT_HEADERS entry with the same key,
        // so these four values always win.
        val requestHeaders = HttpRequest.DEFAULT_HEADERS + mapOf(
            HEADER_CONTENT_TYPE to CONTENT_TYPE_JSON,
            HEADER_ORGANIZATION_ID to loginProfile.organizationId,
            HEADER_EMPLOYEE_ID to loginProfile.userId,
            HEADER_PID_TOKEN to pidToken,
        )

        val loginParams = SwiftOnlineLoginParams(
            loginRequestId = loginRequestId,
            datasets = loginDatasets,
        )
        val loginRequestBody = AlneLioJsonUtil.mapToJsonObject(loginParams.toParamsMap())

        return HttpRequest(
            url = "https://staging.identity.example/api/v1/$ENDPOINT_SWIFT_LOGIN",
            method = HttpMethod.POST,
            headers = requestHeaders,
            body = loginRequestBody.toString(),
        )
    }

    /**
     * Helper method that runs all events passed to the integrating app on [eventDispatcher].
     */
    private suspend fun dispatchEvent(event: () -> Unit) {
        // With the default Main dispatcher, listener code may touch UI. This suspends until the
        // callback returns.
        withContext(eventDispatcher) {
            event()
        }
    }
}
