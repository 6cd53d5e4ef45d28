/*
 * Runs the two-step passwordless email login. sendCode posts the address to passwordless/init and
 * discards the reply. loginWithCode then posts the address and code to passwordless/authenticate,
 * which signs the user in through AuthManager.
 */
package io.lanvira.auth.email

import io.lanvira.auth.AuthManager
import io.lanvira.auth.LanviraUser
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

interface LoginWithEmail {
    suspend fun sendCode(email: String): Result<Unit>
    suspend fun loginWithCode(code: String, email: String): Result<LanviraUser>
}

class RealLoginWithEmail(private val authManager: AuthManager) : LoginWithEmail {
    override suspend fun sendCode(email: String) =
        authManager.initLogin("passwordless/init", buildJsonObject { put("email", email) }).map {}

    override suspend fun loginWithCode(code: String, email: String) =
        authManager.authenticate("passwordless/authenticate", buildJsonObject { put("email", email); put("code", code) })
}
