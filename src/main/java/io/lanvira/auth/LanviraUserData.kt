/*
 * The user as stored in a session: an id plus the decoded linked accounts.
 */
package io.lanvira.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LanviraUserData(val id: String, @SerialName("linked_accounts") val linkedAccounts: List<LinkedAccount>)
