/*
 * Signs a message with SHA-256 ECDSA: the PKCS#8-encoded private key is decoded through an "EC"
 * KeyFactory, then a Bouncy Castle Signature is initialised with it, fed the whole message and
 * asked for the signature bytes.
 */
package io.alnelio.android.core.cryptography

import io.alnelio.android.core.common.domain.ECDSA
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

class SHA256withECDSA : ECDSA {
    override fun sign(message: ByteArray, encodedPrivateKey: ByteArray): ByteArray {
        val keyFactory = KeyFactory.getInstance("EC")
        val privateKey: PrivateKey = keyFactory.generatePrivate(PKCS8EncodedKeySpec(encodedPrivateKey))

        val signature = Signature.getInstance(SIGNATURE_ALGORITHM, "BC")
        signature.initSign(privateKey)
        signature.update(message)
        return signature.sign()
    }

    companion object {
        private const val SIGNATURE_ALGORITHM = "SHA256withECDSA"
    }
}
