/*
 * Connects the wallet web page with the current user's access token. The connect event is sent
 * only when the token differs from the last one that connected successfully.
 */
package io.lanvira.wallet.webview

import io.lanvira.auth.AuthState
import io.lanvira.auth.AuthStateRepository
import io.lanvira.logging.LanviraLogger
import kotlinx.serialization.json.JsonPrimitive

interface WebViewWalletConnector {
    suspend fun connect(): Result<Unit>
}

class RealWebViewWalletConnector(
    private val webViewHandler: WebViewHandler,
    private val logger: LanviraLogger,
    private val authStateRepository: AuthStateRepository,
) : WebViewWalletConnector {
    /**
     * Set only after a connect succeeds, so a failed connect is retried on the next call, and a
     * refreshed token triggers a new connect.
     */
    private var connectedToken: String? = null

    override suspend fun connect() = runCatching {
        // Any state other than Authenticated fails here, before anything is sent.
        val state = authStateRepository.authState.value as? AuthState.Authenticated ?: error("User is not authenticated")
        val token = state.session.accessToken
        if (token == connectedToken) return@runCatching
        webViewHandler.send("connect", "access_token" to JsonPrimitive(token)).getOrThrow()
        connectedToken = token
        logger.verbose("Web view wallet connected")
    }
}
