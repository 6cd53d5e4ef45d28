/*
 * The session kept in state and storage: user data plus access and refresh tokens, with snake_case
 * wire names.
 */
package io.lanvira.auth.session

import io.lanvira.auth.LanviraUserData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthSessionResponse(
    val user: LanviraUserData,
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
)
