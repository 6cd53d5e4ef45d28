package io.lanvira.wallet.webview

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/** The host's web view with the wallet page. */
interface WebViewHandler {
    suspend fun sendMessage(message: JsonObject): Result<JsonObject>
}

/** Sends {"event": [event], fields...}; a reply holding "error" is a failure with that text. */
internal suspend fun WebViewHandler.send(event: String, vararg fields: Pair<String, JsonElement>): Result<JsonObject> =
    runCatching {
        val reply = sendMessage(JsonObject(mapOf("event" to JsonPrimitive(event), *fields))).getOrThrow()
        reply["error"]?.let { error(it.jsonPrimitive.content) }
        reply
    }
