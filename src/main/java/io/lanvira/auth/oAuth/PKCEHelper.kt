/*
 * Makes PKCE values: random verifier and state strings, and the S256 challenge for a verifier.
 */
package io.lanvira.auth.oAuth

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

class PKCEHelper {
    fun generateCodeVerifier(): String = random()

    fun generateStateCode(): String = random()

    /** The S256 challenge: base64url of SHA-256 of [codeVerifier]. */
    fun deriveCodeChallenge(codeVerifier: String): String =
        encode(MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII)))

    /**
     * 32 random bytes encode to 43 unpadded base64url characters.
     */
    private fun random() = encode(ByteArray(32).also(SecureRandom()::nextBytes))

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
