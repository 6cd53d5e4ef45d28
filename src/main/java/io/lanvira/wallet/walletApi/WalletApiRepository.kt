/*
 * Talks to the Wallet API to create wallets and run wallet RPC calls, each as a signed POST. Both
 * public methods build a JSON body and go through signedPost. signedPost wraps the method, full
 * URL, body and app id header in a version 1 payload, then canonicalizes and signs it. It then
 * sends the body with the signature header through KtorWrapper. The reply is parsed as a JSON
 * object and read for the fields each method needs, and a missing field or any failed step becomes
 * a failed Result.
 */
package io.lanvira.wallet.walletApi

import io.lanvira.network.KtorWrapper
import io.lanvira.network.LanviraEnvironment
import io.lanvira.network.lanviraJson
import io.lanvira.wallet.ChainType
import io.lanvira.wallet.WalletDetails
import io.lanvira.wallet.webview.UserSigner
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

interface WalletApiRepository {
    suspend fun createWallet(chainType: ChainType): Result<WalletDetails>
    suspend fun rpc(wallet: WalletDetails, method: String, params: List<String>): Result<String>
}

class RealWalletApiRepository(
    private val ktorWrapper: KtorWrapper,
    private val userSigner: () -> UserSigner,
    private val appId: String,
    private val environment: LanviraEnvironment,
    private val jsonCanonicalizer: JsonCanonicalizer,
) : WalletApiRepository {
    override suspend fun createWallet(chainType: ChainType) = runCatching {
        val reply = signedPost("wallets", buildJsonObject { put("chain_type", Json.encodeToJsonElement(chainType)) })
        // Both address and id must be in the reply; getValue throws otherwise, and runCatching
        // turns that into a failure.
        WalletDetails(reply.getValue("address").jsonPrimitive.content, chainType, reply.getValue("id").jsonPrimitive.content)
    }

    override suspend fun rpc(wallet: WalletDetails, method: String, params: List<String>) = runCatching {
        val body = buildJsonObject {
            put("method", method)
            // Params go out as a JSON array of strings; for example, listOf("0x1") becomes
            // ["0x1"].
            put("params", JsonArray(params.map { JsonPrimitive(it) }))
        }
        signedPost("wallets/${wallet.id}/rpc", body).getValue("result").jsonPrimitive.content
    }

    /**
     * The payload is canonicalized before signing, so key order can't change the signed text. Only
     * the body is sent; the payload exists just to be signed.
     */
    private suspend fun signedPost(path: String, body: JsonObject): JsonObject {
        val payload = buildJsonObject {
            put("version", 1)
            put("method", "POST")
            put("url", environment.apiUrl + path)
            put("body", body)
            putJsonObject("headers") { put("lanvira-app-id", appId) }
        }
        // The signer lambda is called for each signed request. A failed signature stops the call
        // before anything is posted.
        val signature = userSigner().sign(jsonCanonicalizer.canonicalize(payload)).getOrThrow()
        val reply = ktorWrapper.post(path, body, mapOf("lanvira-authorization-signature" to signature)).getOrThrow()
        return lanviraJson.parseToJsonElement(reply).jsonObject
    }
}
