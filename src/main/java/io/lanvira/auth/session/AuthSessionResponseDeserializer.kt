/*
 * Decodes a server session body into RawAuthSessionResponse and leaves each linked account as
 * plain JSON. The access token arrives under the field token.
 */
package io.lanvira.auth.session

import io.lanvira.network.lanviraJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A session as the server sends it; linked accounts are decoded later, one by one. */
@Serializable
data class RawAuthSessionResponse(
    val user: RawUser,
    val token: String,
    @SerialName("refresh_token") val refreshToken: String,
)

@Serializable
data class RawUser(val id: String, @SerialName("linked_accounts") val linkedAccounts: List<JsonObject>)

interface AuthSessionResponseDeserializer {
    fun deserialize(body: String): RawAuthSessionResponse
}

class RealAuthSessionResponseDeserializer : AuthSessionResponseDeserializer {
    /**
     * Throws on a malformed body or a missing required field; AuthRepository calls it inside
     * mapCatching.
     */
    override fun deserialize(body: String) = lanviraJson.decodeFromString(RawAuthSessionResponse.serializer(), body)
}
