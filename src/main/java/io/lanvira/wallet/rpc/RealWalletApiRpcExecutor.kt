/*
 * Runs a wallet RPC call over the Wallet API by handing it straight to the repository's signed rpc
 * request.
 */
package io.lanvira.wallet.rpc

import io.lanvira.wallet.WalletDetails
import io.lanvira.wallet.walletApi.WalletApiRepository

class RealWalletApiRpcExecutor(private val repository: WalletApiRepository) : WalletRpcExecutor {
    override suspend fun execute(wallet: WalletDetails, method: String, params: List<String>) =
        repository.rpc(wallet, method, params)
}
