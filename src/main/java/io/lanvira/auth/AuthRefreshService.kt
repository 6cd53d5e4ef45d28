package io.lanvira.auth

import io.lanvira.auth.session.AuthSessionResponse
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

interface AuthRefreshService {
    suspend fun refresh(refreshToken: String): Result<AuthSessionResponse>
}

/** Spends each refresh token once: a token already spent is answered with the session it gave. */
class RealAuthRefreshService(private val authRepository: AuthRepository) : AuthRefreshService {
    private val mutex = Mutex()
    private val spent = mutableMapOf<String, Result<AuthSessionResponse>>()

    override suspend fun refresh(refreshToken: String) = mutex.withLock {
        spent[refreshToken] ?: authRepository.refreshSession(refreshToken).onSuccess { spent[refreshToken] = Result.success(it) }
    }
}
