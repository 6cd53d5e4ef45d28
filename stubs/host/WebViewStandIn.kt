// Stand-in for the host app's web view running the Lanvira wallet page; the page's keys live in LanviraApiStandIn.
package io.lanvira.stubs

import io.lanvira.wallet.webview.WebViewHandler
import kotlinx.serialization.json.JsonObject

class WebViewStandIn(private val api: LanviraApiStandIn) : WebViewHandler {
    private var user: String? = null

    override suspend fun sendMessage(message: JsonObject): Result<JsonObject> = Result.success(
        try {
            when (val event = message.s("event")) {
                "connect" -> obj().also { user = api.tokenUser(message.s("access_token")) }
                "create" -> api.createWallet(user ?: fail("Not connected"), message.s("chain_type"))
                "rpc" -> api.rpc(user, api.walletId(user, message.s("address")), message)
                "sign" -> obj("signature" to api.sign(api.tokenUser(message.s("access_token")), message.s("payload")))
                else -> fail("Unknown event $event")
            }
        } catch (e: Exception) {
            obj("error" to (e.message ?: "$e"))
        },
    )
}
