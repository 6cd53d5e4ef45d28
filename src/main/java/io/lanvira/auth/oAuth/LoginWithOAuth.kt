/*
 * Runs an OAuth login with PKCE. It asks the server for the provider's URL, opens it in the host
 * browser, checks the returned state, and then exchanges the code and verifier for a session.
 */
package io.lanvira.auth.oAuth

import io.lanvira.auth.AuthManager
import io.lanvira.auth.LanviraUser
import io.lanvira.logging.LanviraLogger
import java.net.URI
import java.net.URLDecoder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

interface LoginWithOAuth {
    suspend fun login(provider: String, redirectUri: String): Result<LanviraUser>
}

class RealLoginWithOAuth(
    private val oAuthHandler: OAuthHandler,
    private val pkceHelper: PKCEHelper,
    private val authManager: AuthManager,
    private val lanviraLogger: LanviraLogger,
) : LoginWithOAuth {
    override suspend fun login(provider: String, redirectUri: String) = runCatching {
        // The verifier stays on the device until the final step; only its challenge is sent to
        // oauth/init.
        val verifier = pkceHelper.generateCodeVerifier()
        val state = pkceHelper.generateStateCode()
        val init = buildJsonObject {
            put("provider", provider)
            put("redirect_to", redirectUri)
            put("code_challenge", pkceHelper.deriveCodeChallenge(verifier))
            put("state_code", state)
        }
        val url = authManager.initLogin("oauth/init", init).getOrThrow().getValue("url").jsonPrimitive.content
        // Query pairs are split on & and then on the first =, with values URL-decoded. For
        // example, code=a%2Bb&state=xyz gives code a+b, and a pair without = maps to an empty
        // value.
        val query = URI(oAuthHandler.authenticate(url, redirectUri).getOrThrow()).rawQuery.orEmpty().split('&')
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        // A returned state that differs from the one sent, or is missing, stops the login before
        // any code exchange.
        if (query["state"] != state) {
            lanviraLogger.error("OAuth state mismatch")
            error("OAuth state mismatch")
        }
        val body = buildJsonObject {
            put("authorization_code", query["code"])
            put("state_code", state)
            put("code_verifier", verifier)
        }
        authManager.authenticate("oauth/authenticate", body).getOrThrow()
    }
}
