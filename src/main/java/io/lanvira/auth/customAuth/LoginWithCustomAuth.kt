package io.lanvira.auth.customAuth

import io.lanvira.auth.AuthManager
import io.lanvira.auth.LanviraUser
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

interface LoginWithCustomAuth {
    /** Signs in with [token], a JWT issued by the app's own auth provider. */
    suspend fun login(token: String): Result<LanviraUser>
}

class RealLoginWithCustomAuth(private val authManager: AuthManager) : LoginWithCustomAuth {
    override suspend fun login(token: String) =
        authManager.authenticate("custom_jwt_account/authenticate", buildJsonObject { put("token", token) })
}
