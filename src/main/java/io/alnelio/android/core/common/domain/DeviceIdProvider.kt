package io.alnelio.android.core.common.domain

/**
 * Gives the id of this device, which is added to the PIN when the profile key is derived.
 */
interface DeviceIdProvider {
    fun get(): String
}
