package io.lanvira.wallet.rpc

import io.lanvira.wallet.WalletDetails

interface WalletRpcExecutor {
    suspend fun execute(wallet: WalletDetails, method: String, params: List<String>): Result<String>
}
