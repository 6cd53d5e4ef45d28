/*
 * Turns the raw server session into AuthSessionResponse. Each linked account is decoded on its
 * own, so one bad entry does not fail the whole login.
 */
package io.lanvira.auth.session.internal

import io.lanvira.auth.LanviraUserData
import io.lanvira.auth.LinkedAccount
import io.lanvira.auth.session.AuthSessionResponse
import io.lanvira.auth.session.RawAuthSessionResponse
import io.lanvira.logging.LanviraLogger
import io.lanvira.network.lanviraJson

interface MapRawAuthSessionResponseToAuthSessionResponse {
    fun map(raw: RawAuthSessionResponse): AuthSessionResponse
}

/** Logs and drops a linked account it cannot decode. */
class RealMapRawAuthSessionResponseToAuthSessionResponse(
    private val lanviraLogger: LanviraLogger,
) : MapRawAuthSessionResponseToAuthSessionResponse {
    override fun map(raw: RawAuthSessionResponse): AuthSessionResponse {
        // For example, three accounts where one has an unknown type give a user with two accounts
        // and one logged error.
        val accounts = raw.user.linkedAccounts.mapNotNull { account ->
            runCatching { lanviraJson.decodeFromJsonElement(LinkedAccount.serializer(), account) }
                .onFailure { lanviraLogger.error("Dropped linked account $account: ${it.message}") }
                .getOrNull()
        }
        // The raw token field becomes accessToken.
        return AuthSessionResponse(LanviraUserData(raw.user.id, accounts), raw.token, raw.refreshToken)
    }
}
