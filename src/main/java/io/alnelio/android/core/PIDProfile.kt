/*
 * Holds a registered profile's id and name as handed to callers.
 */
package io.alnelio.android.core

data class PIDProfile(
    val id: Long,
    val name: String
)
