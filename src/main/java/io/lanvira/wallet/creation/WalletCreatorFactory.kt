package io.lanvira.wallet.creation

interface WalletCreatorFactory {
    fun create(useWalletApi: Boolean): WalletCreator
}

class RealWalletCreatorFactory(
    private val webView: Lazy<WalletCreator>,
    private val walletApi: Lazy<WalletCreator>,
) : WalletCreatorFactory {
    override fun create(useWalletApi: Boolean): WalletCreator = if (useWalletApi) walletApi.value else webView.value
}
