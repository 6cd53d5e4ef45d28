package io.lanvira.wallet.ethereum

import io.lanvira.wallet.WalletDetails

interface EmbeddedEthereumWallet {
    val address: String
    val provider: EmbeddedEthereumWalletProvider
}

class RealEmbeddedEthereumWallet(
    details: WalletDetails,
    providerFactory: (WalletDetails) -> EmbeddedEthereumWalletProvider,
) : EmbeddedEthereumWallet {
    override val address: String = details.address
    override val provider: EmbeddedEthereumWalletProvider by lazy { providerFactory(details) }
}
