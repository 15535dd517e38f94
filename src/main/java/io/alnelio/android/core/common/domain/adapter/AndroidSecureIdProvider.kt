/*
 * Reads the device id from Android's secure settings.
 */
package io.alnelio.android.core.common.domain.adapter

import android.content.Context
import android.provider.Settings
import io.alnelio.android.core.common.domain.DeviceIdProvider

/**
 * The device id is Android's [Settings.Secure.ANDROID_ID].
 */
internal class AndroidSecureIdProvider(private val context: Context) : DeviceIdProvider {

    /**
     * A null from the settings lookup is returned as an empty string, never as null.
     */
    override fun get(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
