package io.alnelio.android.core.util

/**
 * Wrapper for actionable result states
 */
sealed class Result<out T> {
    /**
     * T is non-null, and Failure uses Nothing, so it fits any Result<T>.
     */
    data class Success<out T: Any>(val value: T) : Result<T>()
    data class Failure(val message: String, val cause: Exception? = null): Result<Nothing>()
}
