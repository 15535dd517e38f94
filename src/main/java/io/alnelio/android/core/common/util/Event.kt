package io.alnelio.android.core.common.util

/**
 * Wraps a value exposed through LiveData that must be acted on only once, such as a message or a
 * navigation request. Read it through [EventObserver].
 */
class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    /**
     * Returns the content on the first call and null on every later one.
     */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) {
            return null
        }
        hasBeenHandled = true
        return content
    }
}
