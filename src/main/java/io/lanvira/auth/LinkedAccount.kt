/*
 * Lists the account kinds a session can carry, each as a serializable variant with snake_case wire
 * names.
 */
package io.lanvira.auth

import io.lanvira.wallet.ChainType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An account linked to the user; the wire field `type` names the variant. */
@Serializable
sealed interface LinkedAccount {
    /**
     * A JSON type that matches none of these SerialNames fails to decode, and the session mapper
     * then drops that account.
     */
    @Serializable @SerialName("email") data class Email(val address: String) : LinkedAccount
    @Serializable @SerialName("phone") data class Phone(@SerialName("phone_number") val phoneNumber: String) : LinkedAccount
    @Serializable @SerialName("wallet") data class ExternalWallet(val address: String) : LinkedAccount
    @Serializable @SerialName("custom_auth") data class CustomAuth(@SerialName("custom_user_id") val customUserId: String) : LinkedAccount
    @Serializable @SerialName("oauth") data class OAuth(val provider: String, val subject: String) : LinkedAccount
    /**
     * Its chainType feeds LanviraUser's per-chain wallet lists; id may be absent and then stays
     * null.
     */
    @Serializable @SerialName("embedded_wallet") data class EmbeddedWallet(
        val address: String,
        @SerialName("chain_type") val chainType: ChainType,
        val id: String? = null,
    ) : LinkedAccount
}
