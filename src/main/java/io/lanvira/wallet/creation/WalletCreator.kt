package io.lanvira.wallet.creation

import io.lanvira.wallet.ChainType
import io.lanvira.wallet.WalletDetails

interface WalletCreator {
    suspend fun createWallet(chainType: ChainType): Result<WalletDetails>
}
