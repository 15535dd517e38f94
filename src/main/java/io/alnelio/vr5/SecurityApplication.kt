package io.alnelio.vr5

import android.app.Application
import java.security.Security
import org.bouncycastle.jce.provider.BouncyCastleProvider

/**
 * Registers BouncyCastle as the first security provider: the SDK asks for "BC" by name and hands
 * BouncyCastle key specs to `KeyFactory.getInstance("EC")`.
 */
class SecurityApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME)
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }
}
