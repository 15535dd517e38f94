package io.alnelio.android.core.common.util

/**
 * A sealed class to represent the result of an operation that can either succeed or fail.
 * This provides type-safe error handling without relying on exceptions for control flow.
 *
 * @param T The type of the success data.
 */
public sealed class Result<out T : Any> {
    /**
     * Represents a successful operation.
     * @property value The result value of the successful operation.
     */
    public data class Success<out T : Any>(public val value: T) : Result<T>()

    /**
     * Represents a failed operation.
     * @property message The error message explaining the failure.
     * @property cause The underlying exception, if any.
     */
    public data class Failure(
        public val message: String,
        public val cause: Exception? = null,
    ) : Result<Nothing>()
}
