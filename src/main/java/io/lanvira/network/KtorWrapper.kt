/*
 * Sends GET and POST calls to the Lanvira API and returns each response body as text inside a
 * Result. Both public methods go through request, which first checks connectivity and then builds
 * the URL from the settings override or the provider's base URL. It then adds the client analytics
 * id header and applies the caller's extra setup. Non-2xx replies become failures carrying the
 * body's "error" text or the HTTP status description, and runCatching turns every thrown error,
 * including the offline check, into a failed Result.
 */
package io.lanvira.network

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.lanvira.analytics.ClientAnalyticsIdRepository
import io.lanvira.logging.LanviraLogger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Shared parser that ignores unknown fields, so extra keys in server replies don't break parsing;
 * WalletApiRepository also uses it.
 */
internal val lanviraJson = Json { ignoreUnknownKeys = true }

/** When given, every request goes to [apiUrl] instead of the environment's. */
data class LanviraInternalSettings(val apiUrl: String)

/**
 * Holds the client, base URL and logger that NetworkBindings builds.
 */
class KtorProvider(val httpClient: HttpClient, val apiUrl: String, val lanviraLogger: LanviraLogger)

class KtorWrapper(
    private val settings: LanviraInternalSettings?,
    private val ktorProvider: KtorProvider,
    private val clientAnalyticsIdRepository: ClientAnalyticsIdRepository,
    private val networkStateManager: NetworkStateManager,
) {
    suspend fun get(path: String): Result<String> = request(HttpMethod.Get, path) {}

    suspend fun post(path: String, body: JsonObject, headers: Map<String, String> = emptyMap()): Result<String> =
        request(HttpMethod.Post, path) {
            headers.forEach { (name, value) -> header(name, value) }
            setBody(TextContent(body.toString(), ContentType.Application.Json))
        }

    private suspend fun request(
        method: HttpMethod,
        path: String,
        block: HttpRequestBuilder.() -> Unit,
    ): Result<String> = runCatching {
        check(networkStateManager.isConnected) { "No network connection" }
        // The path is appended as it is. For a base ending in /api/v1/, the path "wallets" gives
        // /api/v1/wallets, so paths should not start with a slash.
        val url = (settings?.apiUrl ?: ktorProvider.apiUrl) + path
        val response = ktorProvider.httpClient.request(url) {
            this.method = method
            // Sent on every call, next to the app, client and bundle headers that the client's
            // defaultRequest adds.
            header("lanvira-ca-id", clientAnalyticsIdRepository.loadClientId())
            block()
        }
        // Logged before the body is read, so the status is recorded even if reading the body then
        // fails.
        ktorProvider.lanviraLogger.verbose("${method.value} $url -> ${response.status}")
        val text = response.bodyAsText()
        if (!response.status.isSuccess()) {
            // A body that isn't JSON, isn't an object, lacks "error" (the !!) or holds a
            // non-primitive value is caught here. The message then falls back to the status
            // description; for example, a 404 with an HTML body fails with "Not Found".
            val message = runCatching { lanviraJson.parseToJsonElement(text).jsonObject["error"]!!.jsonPrimitive.content }
            error(message.getOrDefault(response.status.description))
        }
        text
    }
}
