/*
 * Signs a payload string for the current user. It fetches an access token from AuthManager, sends
 * the token and payload to the web view as a sign event, and returns the reply's signature field;
 * any step's failure becomes a failed Result.
 */
package io.lanvira.wallet.webview

import io.lanvira.auth.AuthManager
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

interface UserSigner {
    suspend fun sign(payload: String): Result<String>
}

class RealUserSigner(
    private val webViewHandler: WebViewHandler,
    private val authManager: AuthManager,
) : UserSigner {
    override suspend fun sign(payload: String) = runCatching {
        val token = authManager.getAccessToken().getOrThrow()
        webViewHandler.send("sign", "access_token" to JsonPrimitive(token), "payload" to JsonPrimitive(payload))
            .getOrThrow().getValue("signature").jsonPrimitive.content
    }
}
