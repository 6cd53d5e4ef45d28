/*
 * Persists the session as one serialized string in the holder's SharedPreferences, using
 * InternalAuthSessionSerializer in both directions.
 */
package io.lanvira.auth.persistence

import android.content.SharedPreferences
import io.lanvira.auth.session.AuthSessionResponse
import io.lanvira.auth.session.internal.InternalAuthSessionSerializer

class AuthSessionDataStoreHolder(val preferences: SharedPreferences)

interface AuthSessionDataStore {
    fun load(): AuthSessionResponse?
    fun save(session: AuthSessionResponse?)
}

class RealAuthSessionDataStore(
    private val holder: AuthSessionDataStoreHolder,
    private val serializer: InternalAuthSessionSerializer,
) : AuthSessionDataStore {
    /**
     * Stored data that cannot be read comes back as null, the same as no session.
     */
    override fun load() = holder.preferences.getString(KEY, null)?.let(serializer::deserialize)

    override fun save(session: AuthSessionResponse?) {
        val editor = holder.preferences.edit()
        // A null session removes the key instead of storing an empty value, so load then returns
        // null.
        if (session == null) editor.remove(KEY) else editor.putString(KEY, serializer.serialize(session))
        editor.apply()
    }

    private companion object {
        const val KEY = "auth_session"
    }
}
