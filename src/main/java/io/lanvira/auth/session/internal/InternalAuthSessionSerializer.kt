/*
 * Converts a stored session to and from JSON text using the shared lanviraJson configuration.
 */
package io.lanvira.auth.session.internal

import io.lanvira.auth.session.AuthSessionResponse
import io.lanvira.network.lanviraJson

interface InternalAuthSessionSerializer {
    fun serialize(session: AuthSessionResponse): String

    /** Null for unreadable data. */
    fun deserialize(value: String): AuthSessionResponse?
}

class RealInternalAuthSessionSerializer : InternalAuthSessionSerializer {
    override fun serialize(session: AuthSessionResponse) =
        lanviraJson.encodeToString(AuthSessionResponse.serializer(), session)

    override fun deserialize(value: String) =
        runCatching { lanviraJson.decodeFromString(AuthSessionResponse.serializer(), value) }.getOrNull()
}
