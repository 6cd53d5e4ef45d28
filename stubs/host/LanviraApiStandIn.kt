// Stand-in for the Lanvira API, a sign-in and wallet service that cannot be had here: serves its wire format on
// 127.0.0.1 and keeps the wallet page's keys. SIWE signatures are not checked: a signature check is beyond a stand-in.
package io.lanvira.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class HttpFail(val code: Int, message: String) : Exception(message)

internal fun fail(message: String, code: Int = 401): Nothing = throw HttpFail(code, message)

internal fun obj(vararg p: Pair<String, Any>) = JsonObject(p.associate { (k, v) -> k to (v as? JsonElement ?: JsonPrimitive("$v")) })

internal fun JsonObject.s(key: String) = this[key]?.jsonPrimitive?.content ?: fail("Missing $key", 400)

class LanviraApiStandIn(
    val appId: String,
    val appClientId: String,
    val useWalletApi: Boolean = false,
    val accessTokenTtlSeconds: Long = 3600,
) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { createContext("/", ::handle) }
    private val rng = SecureRandom()
    private val key = rnd(32)
    private val codes = ConcurrentHashMap<String, String>()
    private val nonces = ConcurrentHashMap<String, String>()
    private val oauthCodes = ConcurrentHashMap<String, JsonObject>()
    private val users = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val wallets = ConcurrentHashMap<String, Pair<String, String>>()
    private val signatures = ConcurrentHashMap<String, Pair<String, String>>()
    val receivedEvents = CopyOnWriteArrayList<JsonObject>()
    val receivedClientIds = CopyOnWriteArrayList<String>()

    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = server.start()

    fun stop() = server.stop(0)

    fun lastCode(emailOrPhone: String): String? = codes[emailOrPhone]

    private class Call(val ex: HttpExchange, val b: JsonObject)

    private val routes: Map<String, Call.() -> JsonObject> = mapOf(
        "apps/$appId" to { obj("id" to appId, "name" to "Lanvira test app", "use_wallet_api" to JsonPrimitive(useWalletApi)) },
        "analytics_events" to { receivedEvents += b; obj() },
        "passwordless/init" to {
            b.s("email").let { if (it.isBlank() || '@' !in it) fail("Invalid email address", 400) }
            sendCode("email")
        },
        "passwordless/authenticate" to { byCode("email", "address", "email") },
        "passwordless_sms/init" to { sendCode("phone_number") },
        "passwordless_sms/authenticate" to { byCode("phone", "phone_number", "phone_number") },
        "custom_jwt_account/authenticate" to {
            session(obj("type" to "custom_auth", "custom_user_id" to (claims(b.s("token"))?.s("sub") ?: fail("Invalid token"))))
        },
        "siwe/init" to { obj("nonce" to hex(rnd(16)).also { nonces[it] = b.s("address") }) },
        "siwe/authenticate" to {
            val m = b.s("message")
            val address = m.lines().getOrElse(1) { "" }.trim()
            if (nonces.remove(m.substringAfter("Nonce: ").substringBefore("\n").trim()) != address) fail("Invalid nonce")
            session(obj("type" to "wallet", "address" to address))
        },
        "oauth/init" to {
            obj("url" to "${url}oauth/authorize?code=" + newId().also { oauthCodes[it] = b })
        },
        "oauth/authenticate" to {
            val o = oauthCodes.remove(b.s("authorization_code"))
            if (o == null || o.s("state_code") != b.s("state_code") || o.s("code_challenge") != b64(sha(b.s("code_verifier")))) {
                fail("Invalid authorization code")
            }
            session(obj("type" to "oauth", "provider" to o.s("provider"), "subject" to newId()))
        },
        "sessions" to { sessionOf(refreshTokens.remove(b.s("refresh_token")) ?: fail("Invalid refresh token")) },
        "sessions/logout" to { refreshTokens.remove(b.s("refresh_token")); obj() },
        "wallets" to { createWallet(signer(), b.s("chain_type")) },
        "wallets/*/rpc" to { rpc(signer(), ex.requestURI.path.split("/")[2], b) },
    )

    private fun handle(ex: HttpExchange) {
        val h = ex.requestHeaders
        h.getFirst("lanvira-ca-id")?.let(receivedClientIds::add)
        val path = ex.requestURI.path.removePrefix("/")
        val (code, reply) = try {
            if (path == "oauth/authorize") {
                val c = ex.requestURI.query.orEmpty().substringAfter("code=")
                val o = oauthCodes[c] ?: fail("Unknown code")
                ex.responseHeaders["Location"] = "${o.s("redirect_to")}?code=$c&state=${o.s("state_code")}"
                302 to obj()
            } else {
                if (h.getFirst("lanvira-app-id") != appId || h.getFirst("lanvira-client-id") != appClientId) fail("Unknown app")
                val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString().ifBlank { "{}" }).jsonObject
                val route = routes[path.replace(Regex("^wallets/[^/]+/rpc$"), "wallets/*/rpc")] ?: fail("Not found", 404)
                200 to Call(ex, body).route()
            }
        } catch (e: HttpFail) {
            e.code to obj("error" to e.message!!)
        } catch (e: Exception) {
            400 to obj("error" to "$e")
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders["Content-Type"] = "application/json"
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun Call.sendCode(field: String): JsonObject {
        // Nothing is sent by email or SMS here, unlike a real passwordless sign-in: the six-digit
        // code is only stored under the address or number, for lastCode to read.
        codes[b.s(field)] = "%06d".format(rng.nextInt(1_000_000))
        return obj()
    }

    private fun Call.byCode(type: String, field: String, key: String): JsonObject {
        if (!codes.remove(b.s(key), b.s("code"))) fail("Invalid code")
        return session(obj("type" to type, field to b.s(key)))
    }

    private fun Call.signer(): String {
        val (user, payload) = signatures[ex.requestHeaders.getFirst("lanvira-authorization-signature").orEmpty()] ?: fail("Invalid signature")
        if (Json.parseToJsonElement(payload).jsonObject["body"] != b) fail("Invalid signature")
        return user
    }

    private fun session(account: JsonObject) = sessionOf(synchronized(users) {
        users.entries.find { account in it.value }?.key ?: newId().also { users[it] = CopyOnWriteArrayList(listOf(account)) }
    })

    private fun sessionOf(user: String): JsonObject {
        val payload = obj("sub" to user, "exp" to JsonPrimitive(System.currentTimeMillis() / 1000 + accessTokenTtlSeconds))
        val unsigned = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64("$payload".toByteArray())
        return obj(
            "user" to obj("id" to user, "linked_accounts" to JsonArray(users[user]!!)),
            "token" to "$unsigned.${b64(hmac(unsigned))}",
            "refresh_token" to newId().also { refreshTokens[it] = user },
        )
    }

    /** The user of an access token that this stand-in issued (its signature checks; exp is not looked at). */
    internal fun tokenUser(token: String): String =
        token.substringBeforeLast('.').takeIf { b64(hmac(it)) == token.substringAfterLast('.') }
            ?.let { claims(token)?.s("sub") } ?: fail("Invalid access token")

    internal fun sign(user: String, payload: String) = hex(hmac(payload)).also { signatures[it] = user to payload }

    internal fun createWallet(user: String, chainType: String): JsonObject {
        // These addresses are random bytes with no key pair behind them. The Ethereum one is 20
        // random bytes in hex. The Solana one is 32 random bytes in URL-safe base64, whereas real
        // Solana addresses are base58-encoded public keys.
        val address = when (chainType) {
            "ethereum" -> "0x" + hex(rnd(20))
            "solana" -> b64(rnd(32))
            else -> fail("Unknown chain type $chainType", 400)
        }
        val id = newId()
        wallets[id] = user to address
        users[user]!! += obj("type" to "embedded_wallet", "address" to address, "chain_type" to chainType, "id" to id)
        return obj("id" to id, "address" to address)
    }

    internal fun walletId(user: String?, address: String) = wallets.entries.find { it.value == user to address }?.key.orEmpty()

    internal fun rpc(user: String?, walletId: String, body: JsonObject): JsonObject {
        val (owner, address) = wallets[walletId] ?: fail("Unknown wallet")
        if (owner != user) fail("Unknown wallet")
        val params = body["params"]?.jsonArray.orEmpty().joinToString("") { it.jsonPrimitive.content }
        // The result is the SHA-256 hex of the address, the method and the joined params, computed
        // with no wallet key, so equal calls always give equal results rather than anything a real
        // wallet or chain would return.
        return obj("result" to hex(sha(address + body.s("method") + params)))
    }

    private fun claims(jwt: String) =
        runCatching { Json.parseToJsonElement(Base64.getUrlDecoder().decode(jwt.split(".")[1]).decodeToString()).jsonObject }.getOrNull()

    private fun rnd(n: Int) = ByteArray(n).also(rng::nextBytes)
    private fun newId() = hex(rnd(16))
    private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    private fun sha(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
    private fun hmac(s: String) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(s.toByteArray()) }
}
