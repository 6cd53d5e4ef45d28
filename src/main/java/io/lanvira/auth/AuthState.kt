package io.lanvira.auth

import io.lanvira.auth.session.AuthSessionResponse

sealed interface AuthState {
    /** No stored session has been read yet. */
    data object NotReady : AuthState
    data object Unauthenticated : AuthState
    data class Authenticated(val session: AuthSessionResponse) : AuthState
}
