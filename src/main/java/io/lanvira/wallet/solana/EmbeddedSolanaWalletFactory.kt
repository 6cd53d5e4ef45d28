package io.lanvira.wallet.solana

import io.lanvira.wallet.WalletDetails

interface EmbeddedSolanaWalletFactory {
    fun create(details: WalletDetails): EmbeddedSolanaWallet
}

class RealEmbeddedSolanaWalletFactory(
    private val create: (WalletDetails) -> EmbeddedSolanaWallet,
) : EmbeddedSolanaWalletFactory {
    override fun create(details: WalletDetails): EmbeddedSolanaWallet = create.invoke(details)
}
