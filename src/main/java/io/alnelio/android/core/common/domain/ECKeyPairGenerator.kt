/*
 * Declares derivation of an elliptic-curve key pair from raw private-key bytes.
 */
package io.alnelio.android.core.common.domain

import java.security.NoSuchAlgorithmException
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.InvalidKeySpecException

interface ECKeyPairGenerator {
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun generate(privateBytes: ByteArray): ECKeyPair
    /**
     * Holds the typed private and public keys returned by generate.
     */
    data class ECKeyPair(val privateKey: ECPrivateKey, val publicKey: ECPublicKey)
}
