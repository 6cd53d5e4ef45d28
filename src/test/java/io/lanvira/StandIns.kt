/*
 * Test helpers: withApi runs a LanviraApiStandIn on a free local port for one blocking coroutine
 * block and stops it in a finally even when the block throws, sdk builds the SDK component aimed
 * at that server's url, and loginByEmail signs in by reading the one-time code back from the
 * server with lastCode.
 */
package io.lanvira

import io.lanvira.auth.LanviraUser
import io.lanvira.auth.oAuth.OAuthHandler
import io.lanvira.auth.oAuth.PKCEHelper
import io.lanvira.di.KmpAppComponent
import io.lanvira.logging.LanviraLogLevel
import io.lanvira.network.LanviraEnvironment
import io.lanvira.network.LanviraInternalSettings
import io.lanvira.stubs.LanviraApiStandIn
import io.lanvira.stubs.NetworkStandIn
import io.lanvira.stubs.OAuthBrowserStandIn
import io.lanvira.stubs.WebViewStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

fun withApi(useWalletApi: Boolean = false, accessTokenTtlSeconds: Long = 3600, block: suspend CoroutineScope.(LanviraApiStandIn) -> Unit) {
    val api = LanviraApiStandIn("test-app", "test-client", useWalletApi, accessTokenTtlSeconds).apply { start() }
    try { runBlocking { block(api) } } finally { api.stop() }
}

/** The SDK as a host creates it, pointed at [api]. */
fun sdk(
    api: LanviraApiStandIn,
    network: NetworkStandIn = NetworkStandIn(),
    logLevel: LanviraLogLevel = LanviraLogLevel.NONE,
    oAuthHandler: OAuthHandler = OAuthBrowserStandIn(),
) = KmpAppComponent.create(
    RuntimeEnvironment.getApplication(), api.appId, api.appClientId, logLevel, "io.lanvira.test", WebViewStandIn(api),
    LanviraEnvironment.STAGING, LanviraInternalSettings(api.url), network, PKCEHelper(), oAuthHandler,
)

suspend fun KmpAppComponent.loginByEmail(api: LanviraApiStandIn, email: String = "ada@example.com"): LanviraUser {
    loginWithEmail.sendCode(email).getOrThrow()
    // The !! fails unless sendCode stored a code under this exact email string, so both calls must
    // get the same email.
    return loginWithEmail.loginWithCode(api.lastCode(email)!!, email).getOrThrow()
}
