/*
 * Signals a rejected profile detail, carrying its message as an IllegalArgumentException.
 */
package io.alnelio.android.core.profileregistration

internal class InvalidProfileDetailException(override val message: String) : IllegalArgumentException(message)
