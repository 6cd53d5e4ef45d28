package io.lanvira.auth.jwt

import io.lanvira.network.lanviraJson
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

interface DecodeJwt {
    /** The token's payload claims; null when [token] is not a JWT. */
    fun decode(token: String): JsonObject?
}

class RealDecodeJwt : DecodeJwt {
    // The URL decoder accepts a payload with or without padding.
    override fun decode(token: String) = runCatching {
        val parts = token.split('.')
        require(parts.size == 3)
        lanviraJson.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
    }.getOrNull()
}
