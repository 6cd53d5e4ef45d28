/*
 * Builds a Sign-In with Ethereum message around a nonce from siwe/init. It then posts the signed
 * message and its signature to siwe/authenticate to sign the user in.
 */
package io.lanvira.auth.siwe

import io.lanvira.auth.AuthManager
import io.lanvira.auth.LanviraUser
import java.time.Instant
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Sign-In with Ethereum (EIP-4361). */
interface LoginWithSiwe {
    /** The message for the wallet at [address] to sign, with a nonce from the server. */
    suspend fun generateMessage(address: String, chainId: String, domain: String, uri: String): Result<String>
    suspend fun login(message: String, signature: String): Result<LanviraUser>
}

class RealLoginWithSiwe(private val authManager: AuthManager) : LoginWithSiwe {
    override suspend fun generateMessage(address: String, chainId: String, domain: String, uri: String) =
        authManager.initLogin("siwe/init", buildJsonObject { put("address", address) }).mapCatching {
            // Lines are joined with newlines, and the blank lines separate the address from the
            // statement and the statement from the fields. Issued At is the current instant in
            // ISO-8601 UTC form.
            listOf(
                "$domain wants you to sign in with your Ethereum account:",
                address,
                "",
                "Sign in with your wallet. This costs nothing and sends no transaction.",
                "",
                "URI: $uri",
                "Version: 1",
                "Chain ID: $chainId",
                "Nonce: ${it.getValue("nonce").jsonPrimitive.content}",
                "Issued At: ${Instant.now()}",
            ).joinToString("\n")
        }

    override suspend fun login(message: String, signature: String) =
        authManager.authenticate("siwe/authenticate", buildJsonObject { put("message", message); put("signature", signature) })
}
