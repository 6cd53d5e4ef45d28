/*
 * Sends auth requests as JSON POSTs through KtorWrapper, turns each response body into a result,
 * and logs any failure along with its path. authenticate decodes the raw session and maps it to
 * AuthSessionResponse, while post returns the body as a JSON object. Refresh and logout send the
 * refresh token under refresh_token.
 */
package io.lanvira.auth

import io.lanvira.auth.session.AuthSessionResponse
import io.lanvira.auth.session.AuthSessionResponseDeserializer
import io.lanvira.auth.session.internal.MapRawAuthSessionResponseToAuthSessionResponse
import io.lanvira.logging.LanviraLogger
import io.lanvira.network.KtorWrapper
import io.lanvira.network.lanviraJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

interface AuthRepository {
    suspend fun post(path: String, body: JsonObject): Result<JsonObject>
    suspend fun authenticate(path: String, body: JsonObject): Result<AuthSessionResponse>
    suspend fun refreshSession(refreshToken: String): Result<AuthSessionResponse>
    suspend fun logout(refreshToken: String): Result<Unit>
}

class RealAuthRepository(
    private val ktorWrapper: KtorWrapper,
    private val lanviraLogger: LanviraLogger,
    private val deserializer: AuthSessionResponseDeserializer,
    private val mapper: MapRawAuthSessionResponseToAuthSessionResponse,
) : AuthRepository {
    override suspend fun post(path: String, body: JsonObject) =
        send(path, body) { lanviraJson.parseToJsonElement(it).jsonObject }

    override suspend fun authenticate(path: String, body: JsonObject) =
        send(path, body) { mapper.map(deserializer.deserialize(it)) }

    /**
     * A refresh is an authenticate call on sessions, so it returns a full session with new tokens
     * and user data.
     */
    override suspend fun refreshSession(refreshToken: String) = authenticate("sessions", token(refreshToken))

    override suspend fun logout(refreshToken: String) = send("sessions/logout", token(refreshToken)) {}

    private fun token(refreshToken: String) = buildJsonObject { put("refresh_token", refreshToken) }

    /**
     * mapCatching also turns a parse error thrown by read into a failure, which is logged like a
     * network error.
     */
    private suspend fun <T> send(path: String, body: JsonObject, read: (String) -> T) =
        ktorWrapper.post(path, body).mapCatching(read).onFailure { lanviraLogger.error("POST $path failed: ${it.message}") }
}
