/*
 * Defines how a wallet RPC call is run, plus a factory that returns the Wallet API executor when
 * useWalletApi is true and the web view one otherwise.
 */
package io.lanvira.wallet.rpc

import io.lanvira.wallet.WalletDetails

interface WalletRpcExecutor {
    suspend fun execute(wallet: WalletDetails, method: String, params: List<String>): Result<String>
}

interface WalletRpcExecutorFactory {
    fun create(useWalletApi: Boolean): WalletRpcExecutor
}

class RealWalletRpcExecutorFactory(
    private val webView: Lazy<WalletRpcExecutor>,
    private val walletApi: Lazy<WalletRpcExecutor>,
) : WalletRpcExecutorFactory {
    /**
     * Each Lazy is resolved only when its branch is first taken, then reused on later calls.
     */
    override fun create(useWalletApi: Boolean) = if (useWalletApi) walletApi.value else webView.value
}
