// Replacement of the employer's identity server (which can't be had here), for runs and tests of the app.

package io.alnelio.stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.Properties
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.jce.interfaces.ECPublicKey
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A small working replacement of the employer's identity server, which can't be had here. It
 * serves the endpoints the app calls under `/api/v1/`, keeps its state in memory and refuses with a
 * 4xx and `{"user_error": "..."}`. The SMS and email codes it "sends" are printed and kept in
 * [outbox]. It also does the sign-in page's half of swift login: [onlineLoginRequest] and
 * [offlineChallenge] make the texts a user scans or types.
 */
class IdentityServer(organizationsFile: File = File("stubs/organizations.properties"), port: Int = 0) {

    class Message(val to: String, val code: String)

    class OfflineChallenge(val text: String, val code: String)

    private class Refusal(val status: Int, message: String) : Exception(message)

    private class Employee(val organizationId: String, val onscreenCode: String, val smsCode: String, val emailCode: String) {
        var verified = false
        var publicKey: PublicKey? = null
        val seed get() = onscreenCode + smsCode + emailCode
    }

    private class LoginRequest(val organizationId: String, val datasets: List<String>) {
        var completedBy: String? = null
    }

    private val bc = BouncyCastleProvider()
    private val random = SecureRandom()
    private val organizations: Map<String, String> =
        Properties().apply { organizationsFile.reader().use { load(it) } }.let { p -> p.stringPropertyNames().associateWith { p.getProperty(it) } }
    private val organizationKey: KeyPair =
        KeyPairGenerator.getInstance("EC", bc).apply { initialize(ECGenParameterSpec(CURVE)) }.generateKeyPair()
    private val primaryDatasetIds = organizations.keys.associateWith { UUID.randomUUID().toString() }
    private val employees = mutableMapOf<String, Employee>()
    private val loginRequests = mutableMapOf<String, LoginRequest>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Every SMS and email the server sent, oldest first. */
    val outbox: MutableList<Message> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://${http.address.address.hostAddress}:${http.address.port}/api/v1/"

    init {
        http.createContext("/api/v1/") { exchange ->
            val (status, answer) = try {
                val body = JSONObject(exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" })
                val path = exchange.requestURI.path.removePrefix("/api/v1/")
                200 to JSONObject().put("data", handle(path, exchange.requestHeaders, body))
            } catch (refusal: Refusal) {
                refusal.status to JSONObject().put("user_error", refusal.message)
            } catch (e: JSONException) {
                400 to JSONObject().put("user_error", "Malformed request")
            }
            val bytes = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = http.start()

    fun stop() = http.stop(0)

    /** The `1:` text of a new online login request that asks for the organisation's primary dataset. */
    @Synchronized
    fun onlineLoginRequest(organizationId: String): String {
        organizationName(organizationId)
        val requestId = UUID.randomUUID().toString()
        loginRequests[requestId] = LoginRequest(organizationId, listOf(primaryDatasetIds.getValue(organizationId)))
        val json = JSONObject().put("org_id", organizationId).put("qr_id", requestId)
            .put("datasets", JSONArray(loginRequests.getValue(requestId).datasets))
        return "1:" + base64(json.toString().toByteArray())
    }

    /** The employee who completed the login request of this `1:` text, or null while it is pending. */
    @Synchronized
    fun completedBy(onlineLoginText: String): String? {
        val json = JSONObject(String(Base64.getDecoder().decode(onlineLoginText.removePrefix("1:"))))
        return loginRequests[json.getString("qr_id")]?.completedBy
    }

    /** A `2:` challenge for an employee whose public key was uploaded: a code only that key's owner can read. */
    @Synchronized
    fun offlineChallenge(organizationId: String, employeeId: String): OfflineChallenge {
        val employeeKey = employee(organizationId, employeeId).publicKey ?: throw Refusal(409, "No public key uploaded")
        val ephemeral = KeyPairGenerator.getInstance("EC", bc).apply { initialize(ECGenParameterSpec(CURVE)) }.generateKeyPair()
        val sharedSecret = KeyAgreement.getInstance("ECDH", bc).run {
            init(ephemeral.private)
            doPhase(employeeKey, true)
            generateSecret()
        }
        val aesKey = MessageDigest.getInstance("SHA-512").digest(sharedSecret).copyOf(16)
        val code = digits(6)
        val cipherText = Cipher.getInstance("AES/CBC/PKCS5Padding", bc).run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(ECIES_IV.toByteArray()))
            doFinal(code.toByteArray())
        }
        val compressedKey = (ephemeral.public as ECPublicKey).q.getEncoded(true)
        val text = "2:" + listOf(organizationId.toByteArray(), cipherText, compressedKey).joinToString(".") { base64(it) }
        return OfflineChallenge(text, code)
    }

    @Synchronized
    private fun handle(path: String, headers: Headers, body: JSONObject): JSONObject = when (path) {
        "organizations/employees/profile" -> register(body)
        "organizations/employees/verify-osm" -> verify(body)
        "organizations/employees/publickey" -> uploadPublicKey(headers, body)
        "swift/complete" -> completeLogin(headers, body)
        else -> throw Refusal(404, "Not found")
    }

    private fun register(body: JSONObject): JSONObject {
        val organizationId = body.getString("organization_id")
        organizationName(organizationId)
        val dataset = body.getJSONObject("primary_dataset")
        val fields = PRIMARY_ATTRIBUTES.associateWith { dataset.optString(it).trim() }
        fields.filterValues { it.isEmpty() }.keys.firstOrNull()?.let { throw Refusal(400, "$it is required") }
        val employeeId = sha256Hex("corp:email:$organizationId:${fields.getValue("Corporate Email")}")
        val employee = Employee(organizationId, digits(6), digits(6), digits(6))
        employees[employeeId] = employee
        send(fields.getValue("Phone Number"), employee.smsCode)
        send(fields.getValue("Corporate Email"), employee.emailCode)
        return JSONObject().put("emp_id", employeeId).put("onscreen_code", employee.onscreenCode)
    }

    private fun verify(body: JSONObject): JSONObject {
        val organizationId = body.getString("organization_id")
        val employee = employees[body.getString("emp_id")]?.takeIf { it.organizationId == organizationId }
            ?: throw Refusal(404, "Unknown employee")
        val codes = listOf(body.getString("onscreen_code"), body.getString("sms_code"), body.getString("email_code"))
        if (codes != listOf(employee.onscreenCode, employee.smsCode, employee.emailCode)) {
            throw Refusal(400, "Invalid verification codes")
        }
        employee.verified = true
        val datasetId = primaryDatasetIds.getValue(organizationId)
        val signature = Signature.getInstance("SHA256withECDSA", bc).run {
            initSign(organizationKey.private)
            update("$datasetId:${body.getString("emp_id")}".toByteArray())
            base64(sign())
        }
        val dataset = JSONObject().put("name", "Primary").put("type", "primary").put("public_id", datasetId)
            .put("attributes", JSONArray(PRIMARY_ATTRIBUTES)).put("signature", signature)
        return JSONObject().put("org_name", organizationName(organizationId))
            .put("org_publickey", base64(organizationKey.public.encoded))
            .put("datasets", JSONArray().put(dataset))
    }

    private fun uploadPublicKey(headers: Headers, body: JSONObject): JSONObject {
        val employee = authenticate(headers)
        val publicKey = try {
            KeyFactory.getInstance("EC", bc).generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(body.getString("public_key"))))
        } catch (e: Exception) {
            throw Refusal(400, "Invalid public key")
        }
        val signed = Signature.getInstance("SHA256withECDSA", bc).run {
            initVerify(publicKey)
            update(body.getString("data").toByteArray())
            runCatching { verify(Base64.getDecoder().decode(body.getString("signature"))) }.getOrDefault(false)
        }
        if (!signed) throw Refusal(400, "Invalid signature")
        employee.publicKey = publicKey
        return JSONObject()
    }

    private fun completeLogin(headers: Headers, body: JSONObject): JSONObject {
        val employee = authenticate(headers)
        val request = loginRequests[body.getString("qr_id")]
            ?.takeIf { it.organizationId == employee.organizationId && it.completedBy == null }
            ?: throw Refusal(404, "Unknown login request")
        val datasets = body.getJSONArray("datasets")
        val sent = (0 until datasets.length()).map { datasets.getJSONObject(it).getString("public_id") }
        if (!sent.containsAll(request.datasets)) throw Refusal(400, "Required datasets missing")
        request.completedBy = headers.getFirst("Emp-Id")
        return JSONObject()
    }

    /** The verified employee named by the request's headers, whose PID token is current. */
    private fun authenticate(headers: Headers): Employee {
        val employee = employees[headers.getFirst("Emp-Id")]
            ?.takeIf { it.verified && it.organizationId == headers.getFirst("Organization-Id") }
            ?: throw Refusal(401, "Unknown employee")
        val halfMinute = System.currentTimeMillis() / 1000 / 30 * 30
        if (headers.getFirst("Pidtoken") !in listOf(halfMinute, halfMinute - 30).map { pidToken(employee.seed, it) }) {
            throw Refusal(401, "Invalid PID token")
        }
        return employee
    }

    private fun employee(organizationId: String, employeeId: String): Employee =
        employees[employeeId]?.takeIf { it.verified && it.organizationId == organizationId }
            ?: throw Refusal(404, "Unknown employee")

    private fun organizationName(organizationId: String): String =
        organizations[organizationId] ?: throw Refusal(404, "Unknown organization")

    private fun send(to: String, code: String) {
        outbox.add(Message(to, code))
        println("[identity server] code for $to: $code")
    }

    private fun digits(count: Int) = (1..count).joinToString("") { random.nextInt(10).toString() }

    companion object {
        private const val CURVE = "secp256k1"
        private const val ECIES_IV = "0123456789012345"
        private val PRIMARY_ATTRIBUTES = listOf("Full Name", "Corporate Email", "Personal Email", "Phone Number")

        private fun base64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

        private fun sha256Hex(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        /** 12 characters of the SHA-256 of the seed and the half minute, at an offset set by the time. */
        private fun pidToken(seed: String, halfMinute: Long): String {
            val start = (halfMinute % 6).toInt() * 10
            return sha256Hex(seed + halfMinute).substring(start, start + 12)
        }

        /**
         * Starts the server (port from the first argument, 8080 by default) and reads commands:
         * `online <organisation>` and `offline <organisation> <employee id>` print a login text.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = IdentityServer(port = args.firstOrNull()?.toInt() ?: 8080)
            server.start()
            println("Identity server at ${server.baseUrl}; commands: online <org>, offline <org> <emp_id>")
            generateSequence(::readLine).forEach { line ->
                val words = line.trim().split(Regex("\\s+"))
                try {
                    when (words[0]) {
                        "online" -> println(server.onlineLoginRequest(words[1]))
                        "offline" -> server.offlineChallenge(words[1], words[2]).let { println("${it.text}\n(code ${it.code})") }
                        else -> println("commands: online <org>, offline <org> <emp_id>")
                    }
                } catch (e: Exception) {
                    println("refused: ${e.message}")
                }
            }
        }
    }
}
