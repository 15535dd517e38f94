/*
 * Describes one outgoing call: its URL, verb, headers, optional query parameters and optional
 * string body.
 */
package io.alnelio.android.core.network

internal data class HttpRequest(
    val url: String,
    val method: HttpMethod,
    val headers: Map<String, String>,
    val queryParams: Map<String, String>? = null,
    val body: String? = null,
) {

    companion object {
        private const val HEADER_ACCEPT = "Accept"
        private const val HEADER_ACCEPT_CHARSET = "Accept-Charset"

        /**
         * Asks for JSON in UTF-8 via the Accept and Accept-Charset headers.
         */
        val DEFAULT_HEADERS: Map<String, String> = mutableMapOf(HEADER_ACCEPT to MEDIA_TYPE_JSON,
                HEADER_ACCEPT_CHARSET to CHARSET)
    }

}
