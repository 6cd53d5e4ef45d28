/*
 * Gives apps a Solana wallet object holding an address and a provider that signs messages. The
 * factory builds wallets from WalletDetails through an injected lambda, and each wallet creates
 * its provider on first access. The provider turns signMessage into a "signMessage" request
 * through EmbeddedWalletManager, so the same path choice as Ethereum applies.
 */
package io.lanvira.wallet.solana

import io.lanvira.logging.LanviraLogger
import io.lanvira.wallet.EmbeddedWalletManager
import io.lanvira.wallet.WalletDetails

interface EmbeddedSolanaWallet {
    val address: String
    val provider: EmbeddedSolanaWalletProvider
}

class RealEmbeddedSolanaWallet(
    details: WalletDetails,
    providerFactory: (WalletDetails) -> EmbeddedSolanaWalletProvider,
) : EmbeddedSolanaWallet {
    override val address = details.address
    /**
     * Built once on first read; later reads return the same provider.
     */
    override val provider by lazy { providerFactory(details) }
}

interface EmbeddedSolanaWalletFactory {
    fun create(details: WalletDetails): EmbeddedSolanaWallet
}

class RealEmbeddedSolanaWalletFactory(
    private val create: (WalletDetails) -> EmbeddedSolanaWallet,
) : EmbeddedSolanaWalletFactory {
    override fun create(details: WalletDetails) = create.invoke(details)
}

interface EmbeddedSolanaWalletProvider {
    /** Signs the base64 [message]. */
    suspend fun signMessage(message: String): Result<String>
}

class RealEmbeddedSolanaWalletProvider(
    private val details: WalletDetails,
    private val embeddedWalletManager: EmbeddedWalletManager,
    private val logger: LanviraLogger,
) : EmbeddedSolanaWalletProvider {
    override suspend fun signMessage(message: String): Result<String> {
        logger.verbose("Solana signMessage for ${details.address}")
        // The base64 message is passed, unchanged, as the only param; the returned string is
        // whatever the chosen wallet path replies.
        return embeddedWalletManager.request(details, "signMessage", listOf(message))
    }
}
