package io.lanvira.wallet.solana

import io.lanvira.wallet.WalletDetails

interface EmbeddedSolanaWallet {
    val address: String
    val provider: EmbeddedSolanaWalletProvider
}

class RealEmbeddedSolanaWallet(
    details: WalletDetails,
    providerFactory: (WalletDetails) -> EmbeddedSolanaWalletProvider,
) : EmbeddedSolanaWallet {
    override val address: String = details.address
    override val provider: EmbeddedSolanaWalletProvider by lazy { providerFactory(details) }
}
