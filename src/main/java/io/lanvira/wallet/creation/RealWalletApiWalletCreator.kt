/*
 * Creates wallets through the Wallet API repository and logs each new address at info level;
 * failures pass through unchanged and are not logged here.
 */
package io.lanvira.wallet.creation

import io.lanvira.logging.LanviraLogger
import io.lanvira.wallet.ChainType
import io.lanvira.wallet.WalletDetails
import io.lanvira.wallet.walletApi.WalletApiRepository

class RealWalletApiWalletCreator(
    private val repository: WalletApiRepository,
    private val logger: LanviraLogger,
) : WalletCreator {
    override suspend fun createWallet(chainType: ChainType) =
        repository.createWallet(chainType).onSuccess { logger.info("Wallet API created $chainType wallet ${it.address}") }
}
