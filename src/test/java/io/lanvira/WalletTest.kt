package io.lanvira

import io.lanvira.auth.LinkedAccount
import io.lanvira.wallet.ethereum.EthereumRpcRequest
import io.lanvira.wallet.walletApi.RealJsonCanonicalizer
import java.security.MessageDigest
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /** What the API stand-in's wallet answers: hex SHA-256 of address, method and params. */
    private fun result(address: String, method: String, vararg params: String) = MessageDigest.getInstance("SHA-256")
        .digest((address + method + params.joinToString("")).toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun ethereumWalletThroughTheWebView() = withApi { api ->
        val user = sdk(api).loginByEmail(api)
        val wallet = user.createEthereumWallet().getOrThrow()
        // A newly created wallet must show up in the user's embedded Ethereum wallets.
        assertEquals(listOf(wallet.address), user.embeddedEthereumWallets.map { it.address })
        // personal_sign takes the message first and the address second, and the expected digest
        // joins them in that same order.
        val signed = wallet.provider.request(EthereumRpcRequest("personal_sign", listOf("0x68", wallet.address)))
        assertEquals(result(wallet.address, "personal_sign", "0x68", wallet.address), signed.getOrThrow())
    }

    @Test
    fun solanaWalletThroughTheWebView() = withApi { api ->
        val user = sdk(api).loginByEmail(api)
        val wallet = user.createSolanaWallet().getOrThrow()
        assertEquals(listOf(wallet.address), user.embeddedSolanaWallets.map { it.address })
        assertEquals(result(wallet.address, "signMessage", "aGk="), wallet.provider.signMessage("aGk=").getOrThrow())
    }

    @Test
    fun bothWalletsThroughTheWalletApi() = withApi(useWalletApi = true) { api ->
        val user = sdk(api).loginByEmail(api)
        val eth = user.createEthereumWallet().getOrThrow()
        val sol = user.createSolanaWallet().getOrThrow()
        val linked = user.linkedAccounts.filterIsInstance<LinkedAccount.EmbeddedWallet>().map { it.address }
        assertEquals(listOf(eth.address, sol.address), linked)
        assertEquals(result(eth.address, "eth_sign", "0x1"), eth.provider.request(EthereumRpcRequest("eth_sign", listOf("0x1"))).getOrThrow())
        assertEquals(result(sol.address, "signMessage", "aGk="), sol.provider.signMessage("aGk=").getOrThrow())
    }

    @Test
    fun walletRequestsFailAfterLogout() = withApi { api ->
        val sdk = sdk(api)
        val user = sdk.loginByEmail(api)
        val wallet = user.createEthereumWallet().getOrThrow()
        // The wallet and the user object are kept from before the logout, so this checks that
        // existing handles stop working rather than that new ones cannot be obtained.
        sdk.authManager.logout()
        val request = wallet.provider.request(EthereumRpcRequest("personal_sign", listOf("0x68")))
        assertEquals("User is not authenticated", request.exceptionOrNull()?.message)
        assertEquals("User is not authenticated", user.createSolanaWallet().exceptionOrNull()?.message)
    }

    @Test
    fun canonicalizerSortsKeysAtEveryDepthKeepsArraysAndEscapes() {
        // Inside the Kotlin raw string, \n and \" are literal backslash escapes, so the parser
        // reads a real newline and quotes, and the canonical form must escape them again.
        val json = Json.parseToJsonElement(""" { "b": [3, {"z": 1, "a": null}], "a": "line\n\"q\"", "B": 1.50, "c": true } """)
        val canonical = """{"B":1.50,"a":"line\n\"q\"","b":[3,{"a":null,"z":1}],"c":true}"""
        assertEquals(canonical, RealJsonCanonicalizer().canonicalize(json))
    }
}
