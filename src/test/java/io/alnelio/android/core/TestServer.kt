package io.alnelio.android.core

import io.alnelio.stubs.IdentityServer

/**
 * One replacement identity server per test run, on a free loopback port, with the app pointed at it.
 */
object TestServer {
    val server: IdentityServer by lazy {
        IdentityServer().also {
            it.start()
            System.setProperty("alnelio.base.url", it.baseUrl)
        }
    }
}
