/*
 * Holds the auth state as a StateFlow that starts at NotReady until restore reads the stored
 * session. Both restore and update map a session to Authenticated and null to Unauthenticated, but
 * only update writes to the store.
 */
package io.lanvira.auth

import io.lanvira.auth.persistence.AuthSessionDataStore
import io.lanvira.auth.session.AuthSessionResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

sealed interface AuthState {
    /** No stored session has been read yet. */
    data object NotReady : AuthState
    data object Unauthenticated : AuthState
    data class Authenticated(val session: AuthSessionResponse) : AuthState
}

interface AuthStateRepository {
    val authState: StateFlow<AuthState>
}

interface InternalAuthStateRepository : AuthStateRepository {
    fun restore()

    /** Stores [session] (null clears it), then sets the state. */
    fun update(session: AuthSessionResponse?)
}

class RealAuthStateRepository(private val dataStore: AuthSessionDataStore) : InternalAuthStateRepository {
    private val state = MutableStateFlow<AuthState>(AuthState.NotReady)
    /**
     * Exposed read-only, so only this class changes the state.
     */
    override val authState = state.asStateFlow()

    override fun restore() = set(dataStore.load())

    override fun update(session: AuthSessionResponse?) {
        // The session is saved before the state is set, so a collector reacting to the new state
        // finds it already stored.
        dataStore.save(session)
        set(session)
    }

    private fun set(session: AuthSessionResponse?) {
        state.value = session?.let(AuthState::Authenticated) ?: AuthState.Unauthenticated
    }
}
