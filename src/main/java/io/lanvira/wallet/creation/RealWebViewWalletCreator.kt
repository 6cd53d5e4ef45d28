/*
 * Creates a wallet by sending a create event with the chain type to the wallet web page. The reply
 * is turned into WalletDetails, and the address is logged on success.
 */
package io.lanvira.wallet.creation

import io.lanvira.logging.LanviraLogger
import io.lanvira.wallet.ChainType
import io.lanvira.wallet.WalletDetails
import io.lanvira.wallet.webview.WebViewHandler
import io.lanvira.wallet.webview.send
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonPrimitive

class RealWebViewWalletCreator(
    private val webViewHandler: WebViewHandler,
    private val logger: LanviraLogger,
) : WalletCreator {
    override suspend fun createWallet(chainType: ChainType) = runCatching {
        val reply = webViewHandler.send("create", "chain_type" to Json.encodeToJsonElement(chainType)).getOrThrow()
        // address is required: getValue throws when it's missing, and runCatching turns that into
        // a failure. id is optional, and a missing or JSON null id gives null.
        WalletDetails(reply.getValue("address").jsonPrimitive.content, chainType, reply["id"]?.jsonPrimitive?.contentOrNull)
    }.onSuccess { logger.info("Web view created $chainType wallet ${it.address}") }
}
