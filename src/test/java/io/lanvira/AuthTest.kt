/*
 * Runs the SDK's login flows and session handling against the api object that withApi provides.
 * Each test builds components with sdk(api) and logs in by email, SMS, OAuth, SIWE or a custom
 * JWT. It then checks the linked accounts on the returned user and the failure messages for bad
 * input. The last two tests check that a second component restores a saved session until logout,
 * and that an expired access token survives an offline refresh attempt and is renewed once back
 * online.
 */
package io.lanvira

import io.lanvira.auth.AuthState
import io.lanvira.auth.LinkedAccount
import io.lanvira.auth.jwt.RealDecodeJwt
import io.lanvira.auth.oAuth.OAuthHandler
import io.lanvira.auth.oAuth.PKCEHelper
import io.lanvira.di.KmpAppComponent
import io.lanvira.stubs.NetworkStandIn
import io.lanvira.stubs.OAuthBrowserStandIn
import java.util.Base64
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * The cast throws if the state is not Authenticated, which fails the test.
     */
    private val KmpAppComponent.session get() = (authManager.authState.value as AuthState.Authenticated).session

    @Test
    fun emailLoginNeedsTheSentCodeAndAValidAddress() = withApi { api ->
        val sdk = sdk(api)
        // Runs before any login, so there is nothing saved to restore yet.
        sdk.authManager.restoreSession()
        // A blank address must fail with exactly this message.
        assertEquals("Invalid email address", sdk.loginWithEmail.sendCode(" ").exceptionOrNull()?.message)
        sdk.loginWithEmail.sendCode("ada@example.com").getOrThrow()
        // A wrong code must fail and leave the state Unauthenticated.
        assertTrue(sdk.loginWithEmail.loginWithCode("wrong", "ada@example.com").isFailure)
        assertEquals(AuthState.Unauthenticated, sdk.authManager.authState.value)
        val user = sdk.loginWithEmail.loginWithCode(api.lastCode("ada@example.com")!!, "ada@example.com").getOrThrow()
        assertEquals(listOf(LinkedAccount.Email("ada@example.com")), user.linkedAccounts)
        // assertSame checks that the manager holds the very object login returned, not just an
        // equal one.
        assertSame(user, sdk.authManager.user)
    }

    @Test
    fun smsLogin() = withApi { api ->
        val sdk = sdk(api)
        // The phone number is used as the address both when sending and when checking the code.
        sdk.loginWithSms.sendCode("+15550100").getOrThrow()
        val user = sdk.loginWithSms.loginWithCode(api.lastCode("+15550100")!!, "+15550100").getOrThrow()
        assertEquals(listOf(LinkedAccount.Phone("+15550100")), user.linkedAccounts)
    }

    @Test
    fun oAuthLoginWithPkceRejectsAnotherState() = withApi { api ->
        val user = sdk(api).loginWithOAuth.login("google", "app://callback").getOrThrow()
        assertEquals("google", (user.linkedAccounts.single() as LinkedAccount.OAuth).provider)
        // Runs the normal browser flow but rewrites each state= value in the callback, so the
        // returned state no longer matches the one sent.
        val tampering = object : OAuthHandler {
            override suspend fun authenticate(url: String, redirectUri: String) =
                OAuthBrowserStandIn().authenticate(url, redirectUri).map { it.replace("state=", "state=x") }
        }
        // A fresh component using the rewritten callback must reject it with this message.
        val failure = sdk(api, oAuthHandler = tampering).loginWithOAuth.login("google", "app://callback")
        assertEquals("OAuth state mismatch", failure.exceptionOrNull()?.message)
        val challenge = "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM" // RFC 7636, appendix B
        assertEquals(challenge, PKCEHelper().deriveCodeChallenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk"))
    }

    @Test
    fun siweLoginNeedsTheIssuedNonce() = withApi { api ->
        val sdk = sdk(api)
        val address = "0x52908400098527886E0F7030069857D2E4169EE7"
        val message = sdk.loginWithSiwe.generateMessage(address, "137", "example.com", "https://example.com").getOrThrow()
        // The message must begin with the domain, the fixed sign-in line and the address, each on
        // its own line.
        assertTrue(message.startsWith("example.com wants you to sign in with your Ethereum account:\n$address\n"))
        assertTrue("\nChain ID: 137\n" in message)
        // Swapping the nonce for 0 must fail while the untouched message succeeds, with the same
        // signature "0x1" in both calls.
        assertTrue(sdk.loginWithSiwe.login(message.replace(Regex("Nonce: \\w+"), "Nonce: 0"), "0x1").isFailure)
        val user = sdk.loginWithSiwe.login(message, "0x1").getOrThrow()
        assertEquals(listOf(LinkedAccount.ExternalWallet(address)), user.linkedAccounts)
    }

    @Test
    fun customAuthLoginTakesTheJwtSubject() = withApi { api ->
        val jwt = listOf("""{"alg":"none"}""", """{"sub":"app-user-7"}""", "")
            .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
        // The token is three base64url parts without padding: a header with alg none, a payload
        // with sub app-user-7 and an empty signature. The linked account must take its id from
        // sub.
        val user = sdk(api).loginWithCustomAuth.login(jwt).getOrThrow()
        assertEquals(listOf(LinkedAccount.CustomAuth("app-user-7")), user.linkedAccounts)
    }

    @Test
    fun sessionIsRestoredByAnotherComponentUntilLogout() = withApi { api ->
        val sdk = sdk(api)
        val id = sdk.loginByEmail(api).id
        // A second component on the same api must restore the same user id.
        val again = sdk(api)
        again.authManager.restoreSession()
        assertEquals(id, again.authManager.user?.id)
        sdk.authManager.logout()
        assertEquals(AuthState.Unauthenticated, sdk.authManager.authState.value)
        assertNull(sdk.authManager.user)
        // After logout, yet another component must find nothing to restore.
        sdk(api).authManager.run { restoreSession(); assertEquals(AuthState.Unauthenticated, authState.value) }
        // A malformed token decodes to null instead of throwing.
        assertNull(RealDecodeJwt().decode("not-a-jwt"))
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnceForConcurrentCallers() = withApi(accessTokenTtlSeconds = 0) { api ->
        val network = NetworkStandIn()
        val sdk = sdk(api, network)
        sdk.loginByEmail(api)
        val before = sdk.session
        // While offline, the refresh fails and the session must stay exactly as before.
        network.isConnected = false
        assertTrue(sdk.authManager.getAccessToken().isFailure)
        assertEquals(before, sdk.session)
        network.isConnected = true
        // Both concurrent callers must succeed, and the stored refresh token must then differ from
        // the one before.
        List(2) { async { sdk.authManager.getAccessToken().getOrThrow() } }.awaitAll()
        assertNotEquals(before.refreshToken, sdk.session.refreshToken)
    }
}
