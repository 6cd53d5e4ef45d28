package io.lanvira.wallet.rpc

interface WalletRpcExecutorFactory {
    fun create(useWalletApi: Boolean): WalletRpcExecutor
}

class RealWalletRpcExecutorFactory(
    private val webView: Lazy<WalletRpcExecutor>,
    private val walletApi: Lazy<WalletRpcExecutor>,
) : WalletRpcExecutorFactory {
    override fun create(useWalletApi: Boolean): WalletRpcExecutor = if (useWalletApi) walletApi.value else webView.value
}
