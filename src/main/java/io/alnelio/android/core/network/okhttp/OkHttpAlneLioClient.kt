/*
 * Maps the app's HttpRequest onto an OkHttp call, then maps the OkHttp response back into an
 * HttpResponse holding the code, the body text and the headers.
 */
package io.alnelio.android.core.network.okhttp

import io.alnelio.android.core.network.AlneLioHttpClient
import io.alnelio.android.core.network.HEADER_CONTENT_TYPE
import io.alnelio.android.core.network.HttpMethod
import io.alnelio.android.core.network.HttpRequest
import io.alnelio.android.core.network.HttpResponse
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * [AlneLioHttpClient] on OkHttp. An [java.io.IOException] is let through for
 * [AlneLioHttpClient.send] to report.
 */
internal class OkHttpAlneLioClient(
    private val okHttpClient: OkHttpClient = OkHttpClient()
) : AlneLioHttpClient() {

    /**
     * Blocks the calling thread on OkHttp's synchronous execute and does not switch dispatcher
     * itself.
     */
    override suspend fun execute(request: HttpRequest): HttpResponse {
        val url = request.url.toHttpUrl().newBuilder().apply {
            // addQueryParameter percent-encodes each name and value before appending it.
            request.queryParams?.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        // A null body becomes an empty one. The Content-Type header gives its media type, or none
        // when it is missing or unparsable, and only POST sends the body.
        val body = (request.body ?: "")
            .toRequestBody(request.headers[HEADER_CONTENT_TYPE]?.toMediaTypeOrNull())
        val okHttpRequest = Request.Builder()
            .url(url)
            .headers(request.headers.toHeaders())
            .apply { if (request.method == HttpMethod.POST) post(body) else get() }
            .build()
        // use closes the response once the body has been read into a string.
        return okHttpClient.newCall(okHttpRequest).execute().use { response ->
            HttpResponse(response.code, response.body?.string(), response.headers.toMultimap())
        }
    }

    companion object {
        val INSTANCE = OkHttpAlneLioClient()
    }
}
