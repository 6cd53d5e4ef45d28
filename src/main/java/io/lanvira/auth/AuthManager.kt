/*
 * Owns the sign-in session. It reads and changes the state through the internal state repository,
 * sends login calls through AuthRepository and refreshes the access token based on its JWT exp
 * claim. Authentications and refreshes are saved and published through update. A failed refresh
 * clears the session only while the network reports connected, so a failure while offline keeps
 * it. Call restoreSession first, because the state starts as NotReady.
 */
package io.lanvira.auth

import io.lanvira.auth.jwt.DecodeJwt
import io.lanvira.auth.session.AuthSessionResponse
import io.lanvira.logging.LanviraLogger
import io.lanvira.network.NetworkStateManager
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

interface AuthManager {
    val authState: StateFlow<AuthState>

    /** The user while Authenticated, else null. */
    val user: LanviraUser?
    suspend fun restoreSession()
    suspend fun getAccessToken(): Result<String>
    suspend fun refreshSession(): Result<AuthSessionResponse>
    suspend fun initLogin(path: String, body: JsonObject): Result<JsonObject>
    suspend fun authenticate(path: String, body: JsonObject): Result<LanviraUser>
    suspend fun logout()
}

class RealAuthManager(
    private val authRepository: AuthRepository,
    private val authStateRepository: InternalAuthStateRepository,
    private val lanviraLogger: LanviraLogger,
    private val decodeJwt: DecodeJwt,
    private val authRefreshService: AuthRefreshService,
    private val networkStateManager: NetworkStateManager,
    userFactory: (AuthManager) -> LanviraUser,
) : AuthManager {
    private val lanviraUser by lazy { userFactory(this) }
    /**
     * Null unless the state is Authenticated, so NotReady and Unauthenticated both read as signed
     * out.
     */
    private val session get() = (authState.value as? AuthState.Authenticated)?.session

    override val authState = authStateRepository.authState
    override val user get() = if (session != null) lanviraUser else null

    override suspend fun restoreSession() {
        authStateRepository.restore()
        // After restore, an access token that has already expired or cannot be read is refreshed
        // at once; if that refresh fails while online, the user is signed out.
        if (session?.let { expiresWithin(it.accessToken, 0) } == true) refreshSession()
    }

    override suspend fun getAccessToken() = runCatching {
        val current = session ?: error("User is not authenticated")
        // A token within 60 seconds of its exp is refreshed first. For example, exp 1000 at now
        // 950 gives 940 <= 950, so it refreshes.
        if (expiresWithin(current.accessToken, 60)) refreshSession().getOrThrow().accessToken else current.accessToken
    }

    override suspend fun refreshSession() = runCatching {
        authRefreshService.refresh(session?.refreshToken ?: error("User is not authenticated")).getOrThrow()
    }
        .onSuccess { authStateRepository.update(it) }
        .onFailure { if (networkStateManager.isConnected) authStateRepository.update(null) }

    override suspend fun initLogin(path: String, body: JsonObject) = authRepository.post(path, body)

    override suspend fun authenticate(path: String, body: JsonObject) =
        authRepository.authenticate(path, body).map {
            authStateRepository.update(it)
            // update has just set the state to Authenticated, so user is non-null here.
            user!!
        }

    override suspend fun logout() {
        session?.let { current ->
            authRepository.logout(current.refreshToken).onFailure { lanviraLogger.error("Logout failed: ${it.message}") }
        }
        // Local state is cleared even when the server logout fails.
        authStateRepository.update(null)
    }

    /** True when the token's exp is less than [seconds] away, or unreadable. */
    private fun expiresWithin(token: String, seconds: Int): Boolean {
        val exp = runCatching { decodeJwt.decode(token)?.get("exp")?.jsonPrimitive?.doubleOrNull }.getOrNull() ?: return true
        // exp is in seconds, so the millisecond clock is divided by 1000 before the comparison.
        return exp - seconds <= System.currentTimeMillis() / 1000.0
    }
}
