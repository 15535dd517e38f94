/*
 * Gathers stateless helpers over the JDK and Bouncy Castle: SHA-256 of UTF-8 strings or bytes, hex
 * and Base64 codecs, a private key on the default curve from raw bytes, and SecureRandom bytes.
 * The extension forms delegate to the top-level functions, and their JvmName annotations keep the
 * JVM signatures from clashing with those functions.
 */
package io.alnelio.android.core.cryptography

import io.alnelio.android.core.cryptography.AlneLioECCryptoProvider.Companion.DEFAULT_EC_CURVE
import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import org.bouncycastle.jce.ECNamedCurveTable
import org.bouncycastle.jce.interfaces.ECPrivateKey
import org.bouncycastle.jce.spec.ECPrivateKeySpec
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.Hex

public fun sha256(inputString: String): ByteArray {
    val messageBytes = inputString.toByteArray(Charsets.UTF_8)
    return sha256(messageBytes)
}

public fun sha256(input: ByteArray): ByteArray {
    val digest = MessageDigest.getInstance("SHA-256")
    return digest.digest(input)
}

/**
 * Hex.encode writes two lowercase characters per byte, so the 32-byte digest becomes 64
 * characters.
 */
public fun sha256HexString(inputString: String): String {
    return encodeToHexString(sha256(inputString))
}

// The same functions as extensions, as some callers write them (`bytes.sha256()`).

@JvmName("sha256Of")
public fun ByteArray.sha256(): ByteArray = sha256(this)

@JvmName("sha256HexStringOf")
public fun String.sha256HexString(): String = sha256HexString(this)

@JvmName("encodeToBase64StringOf")
public fun ByteArray.encodeToBase64String(): String = encodeToBase64String(this)

@JvmName("decodeBase64StringOf")
public fun String.decodeBase64String(): ByteArray = decodeBase64String(this)

public fun encodeToHexString(data: ByteArray): String {
    val hexEncoded = Hex.encode(data)
    return String(hexEncoded)
}

public fun encodeToBase64String(data: ByteArray): String {
    return Base64.toBase64String(data)
}

public fun decodeBase64String(data: String): ByteArray {
    return Base64.decode(data)
}

@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
public fun getECPrivateKeyFromRawBytes(privateKeyBytes: ByteArray): ECPrivateKey {
    // Signum 1 reads the bytes as an unsigned big-endian number, so a first byte such as 0x80
    // cannot make the scalar negative.
    val privateKeyInt = BigInteger(1, privateKeyBytes)
    val ecSpec = ECNamedCurveTable.getParameterSpec(DEFAULT_EC_CURVE)
    val ecPrivateKeySpec = ECPrivateKeySpec(privateKeyInt, ecSpec)
    val keyFactory = KeyFactory.getInstance("EC")
    // Returns Bouncy Castle's ECPrivateKey interface, not the java.security one the provider class
    // uses.
    return keyFactory.generatePrivate(ecPrivateKeySpec) as ECPrivateKey
}

public fun generateRandomBytes(length: Int): ByteArray {
    // Length 0 gives an empty array; a negative length throws NegativeArraySizeException.
    val bytes = ByteArray(length)
    val secureRandom = SecureRandom()
    secureRandom.nextBytes(bytes)
    return bytes
}
