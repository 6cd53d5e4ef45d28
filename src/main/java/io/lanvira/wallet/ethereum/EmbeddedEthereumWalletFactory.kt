package io.lanvira.wallet.ethereum

import io.lanvira.wallet.WalletDetails

interface EmbeddedEthereumWalletFactory {
    fun create(details: WalletDetails): EmbeddedEthereumWallet
}

class RealEmbeddedEthereumWalletFactory(
    private val create: (WalletDetails) -> EmbeddedEthereumWallet,
) : EmbeddedEthereumWalletFactory {
    override fun create(details: WalletDetails): EmbeddedEthereumWallet = create.invoke(details)
}
