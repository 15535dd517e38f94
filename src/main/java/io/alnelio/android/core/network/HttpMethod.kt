/*
 * Names the two request verbs an HttpRequest can carry.
 */
package io.alnelio.android.core.network

internal enum class HttpMethod {
    GET,
    POST
}
