package io.alnelio.android.core.network

import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal abstract class AlneLioHttpClient(
    private val workDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    @Throws(NetworkException::class)
    suspend fun send(request: HttpRequest) = withContext(workDispatcher) {
        // IOException is caught before Exception so connectivity failures keep their own message;
        // every failure but a cancellation, which goes on to the caller, leaves as NetworkException.
        try {
            execute(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            throw NetworkException("Please check your internet connection and try again.")
        } catch (e: Exception) {
            throw NetworkException(e.localizedMessage ?: "Something went wrong!")
        }
    }

    @Throws(IOException::class)
    protected abstract suspend fun execute(request: HttpRequest): HttpResponse

    companion object {

        private const val ERROR_MESSAGE_INVALID_RESPONSE = "Invalid response"

        /**
         * The base of every server endpoint. The JVM system property `alnelio.base.url`, read on
         * each use, replaces the default, so a run or a test can point the app at another server.
         */
        val ALNELIO_BASE_URL: String
            get() = System.getProperty("alnelio.base.url") ?: "https://staging.backend.example/api/v1/"

    }

}
