/*
 * Declares signing of a message with an encoded elliptic-curve private key, returning the
 * signature bytes.
 */
package io.alnelio.android.core.common.domain

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException

interface ECDSA {
    /**
     * Lists the checked security exceptions for Java callers, raised on unusable keys or
     * unavailable algorithms.
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        SignatureException::class,
        InvalidKeySpecException::class
    )
    fun sign(message: ByteArray, encodedPrivateKey: ByteArray): ByteArray
}
