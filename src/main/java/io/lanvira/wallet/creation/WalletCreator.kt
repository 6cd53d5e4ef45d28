/*
 * Defines wallet creation and a factory that returns the Wallet API creator when useWalletApi is
 * true and the web view creator otherwise.
 */
package io.lanvira.wallet.creation

import io.lanvira.wallet.ChainType
import io.lanvira.wallet.WalletDetails

interface WalletCreator {
    suspend fun createWallet(chainType: ChainType): Result<WalletDetails>
}

interface WalletCreatorFactory {
    fun create(useWalletApi: Boolean): WalletCreator
}

class RealWalletCreatorFactory(
    private val webView: Lazy<WalletCreator>,
    private val walletApi: Lazy<WalletCreator>,
) : WalletCreatorFactory {
    /**
     * Only the chosen Lazy is read, so each creator is built only when its branch is first taken,
     * then reused.
     */
    override fun create(useWalletApi: Boolean) = if (useWalletApi) walletApi.value else webView.value
}
