// Stand-in for the host app's browser in OAuth sign-in: opens the url and hands back the redirect, without following it.
package io.lanvira.stubs

import io.lanvira.auth.oAuth.OAuthHandler
import java.net.HttpURLConnection
import java.net.URI

class OAuthBrowserStandIn : OAuthHandler {
    override suspend fun authenticate(url: String, redirectUri: String): Result<String> = runCatching {
        (URI(url).toURL().openConnection() as HttpURLConnection).run {
            instanceFollowRedirects = false
            getHeaderField("Location") ?: error("No redirect ($responseCode)")
        }
    }
}
