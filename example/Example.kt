package io.lanvira.example

import io.lanvira.auth.oAuth.PKCEHelper
import io.lanvira.di.KmpAppComponent
import io.lanvira.logging.LanviraLogLevel
import io.lanvira.network.LanviraEnvironment
import io.lanvira.network.LanviraInternalSettings
import io.lanvira.stubs.LanviraApiStandIn
import io.lanvira.stubs.NetworkStandIn
import io.lanvira.stubs.OAuthBrowserStandIn
import io.lanvira.stubs.WebViewStandIn
import io.lanvira.wallet.ethereum.EthereumRpcRequest
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Signs in by email, creates an Ethereum wallet, signs with it and logs an event, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = runBlocking {
        // Started before the component is built because its url goes into the component's
        // settings.
        val api = LanviraApiStandIn("example-app", "example-client").apply { start() }
        val sdk = KmpAppComponent.create(
            RuntimeEnvironment.getApplication(), "example-app", "example-client", LanviraLogLevel.INFO,
            "io.lanvira.example", WebViewStandIn(api), LanviraEnvironment.PRODUCTION,
            LanviraInternalSettings(api.url), NetworkStandIn(), PKCEHelper(), OAuthBrowserStandIn(),
        )
        val email = "ada@example.com"
        println("send code: " + sdk.loginWithEmail.sendCode(email))
        val user = sdk.loginWithEmail.loginWithCode(api.lastCode(email)!!, email).getOrThrow()
        println("user ${user.id}: ${user.linkedAccounts}")
        val wallet = user.createEthereumWallet().getOrThrow()
        println("Ethereum wallet: ${wallet.address}")
        println("personal_sign: " + wallet.provider.request(EthereumRpcRequest("personal_sign", listOf("0x48656c6c6f", wallet.address))))
        sdk.analyticsManager.logEvent("example_run", mapOf("wallet" to wallet.address))
        println("analytics event: ${api.receivedEvents.last()}")
        api.stop()
    }
}
