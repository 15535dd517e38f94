/*
 * Carries a user-facing message; send and resolveBody raise it.
 */
package io.alnelio.android.core.network

internal class NetworkException(override val message: String) : Exception(message)
