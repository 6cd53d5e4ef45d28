package io.lanvira.wallet.solana

import io.lanvira.logging.LanviraLogger
import io.lanvira.wallet.EmbeddedWalletManager
import io.lanvira.wallet.WalletDetails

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
        return embeddedWalletManager.request(details, "signMessage", listOf(message))
    }
}
