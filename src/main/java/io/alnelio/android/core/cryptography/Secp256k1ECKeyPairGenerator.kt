/*
 * Builds a secp256k1 key pair from caller-supplied private-key bytes without any randomness, so
 * the same bytes always give the same pair, with the public point derived from the private scalar.
 */
package io.alnelio.android.core.cryptography

import io.alnelio.android.core.common.domain.ECKeyPairGenerator
import org.bouncycastle.jce.ECNamedCurveTable
import org.bouncycastle.jce.spec.ECPrivateKeySpec
import org.bouncycastle.jce.spec.ECPublicKeySpec
import java.math.BigInteger
import java.security.KeyFactory
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey

class Secp256k1ECKeyPairGenerator : ECKeyPairGenerator {

    override fun generate(privateBytes: ByteArray): ECKeyPairGenerator.ECKeyPair {
        // Signum 1 reads the bytes as an unsigned big-endian integer, so a leading byte such as
        // 0xFF still yields a positive scalar rather than a negative one.
        val d = BigInteger(1, privateBytes)

        val parameterSpec = ECNamedCurveTable.getParameterSpec(CURVE)
        val keyFactory = KeyFactory.getInstance("EC")

        val ecPrivateKey = keyFactory.generatePrivate(ECPrivateKeySpec(d, parameterSpec)) as ECPrivateKey
        // The public point is Q = d·G, the curve generator multiplied by the private scalar.
        val q = parameterSpec.g.multiply(d)
        val ecPublicKey = keyFactory.generatePublic(ECPublicKeySpec(q, parameterSpec)) as ECPublicKey
        return ECKeyPairGenerator.ECKeyPair(ecPrivateKey, ecPublicKey)
    }

    companion object {
        private const val CURVE = "secp256k1"
    }
}
