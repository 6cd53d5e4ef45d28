package io.lanvira.auth.oAuth

/** The host's browser. */
interface OAuthHandler {
    /** Opens [url] and returns the URL the browser was redirected to at [redirectUri]. */
    suspend fun authenticate(url: String, redirectUri: String): Result<String>
}
