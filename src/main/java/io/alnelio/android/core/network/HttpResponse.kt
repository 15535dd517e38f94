/*
 * Holds a status code, optional body and multi-valued response headers.
 */
package io.alnelio.android.core.network

internal data class HttpResponse(
    val code: Int,
    val body: String?,
    val headers: Map<String, List<String>> = emptyMap()
) {
    val isSuccessful get() = code in 200..299
}
