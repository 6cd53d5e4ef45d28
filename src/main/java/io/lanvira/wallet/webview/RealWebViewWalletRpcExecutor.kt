/*
 * Runs a wallet RPC call through the web view. It makes sure the page is connected with the
 * current access token, then sends an rpc event with the wallet address, chain type, method and
 * string params, and returns the reply's result field.
 */
package io.lanvira.wallet.webview

import io.lanvira.logging.LanviraLogger
import io.lanvira.wallet.WalletDetails
import io.lanvira.wallet.rpc.WalletRpcExecutor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonPrimitive

class RealWebViewWalletRpcExecutor(
    private val webViewWalletConnector: WebViewWalletConnector,
    private val webViewHandler: WebViewHandler,
    private val logger: LanviraLogger,
) : WalletRpcExecutor {
    override suspend fun execute(wallet: WalletDetails, method: String, params: List<String>) =
        runCatching {
            // connect() returns early while the token is unchanged, so calling it on every request
            // only sends connect when a new token appears.
            webViewWalletConnector.connect().getOrThrow()
            logger.verbose("Web view rpc $method for ${wallet.address}")
            webViewHandler.send(
                "rpc",
                "address" to JsonPrimitive(wallet.address),
                "chain_type" to Json.encodeToJsonElement(wallet.chainType),
                "method" to JsonPrimitive(method),
                "params" to JsonArray(params.map { JsonPrimitive(it) }),
            ).getOrThrow().getValue("result").jsonPrimitive.content
        }
}
