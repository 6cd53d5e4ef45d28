/*
 * Presents the signed-in user by reading the session from AuthManager on every access, so its
 * values follow login, refresh and logout without keeping a copy. Wallet lists come from the
 * embedded_wallet linked accounts of one chain, which are turned into WalletDetails and then into
 * wallet objects by that chain's factory. Creating a wallet goes through EmbeddedWalletManager,
 * and failures are logged.
 */
package io.lanvira.auth

import io.lanvira.logging.LanviraLogger
import io.lanvira.wallet.ChainType
import io.lanvira.wallet.EmbeddedWalletManager
import io.lanvira.wallet.WalletDetails
import io.lanvira.wallet.ethereum.EmbeddedEthereumWallet
import io.lanvira.wallet.ethereum.EmbeddedEthereumWalletFactory
import io.lanvira.wallet.solana.EmbeddedSolanaWallet
import io.lanvira.wallet.solana.EmbeddedSolanaWalletFactory

/** The signed-in user; every member reads the current session. */
interface LanviraUser {
    val id: String
    val linkedAccounts: List<LinkedAccount>
    val embeddedEthereumWallets: List<EmbeddedEthereumWallet>
    val embeddedSolanaWallets: List<EmbeddedSolanaWallet>
    suspend fun createEthereumWallet(): Result<EmbeddedEthereumWallet>
    suspend fun createSolanaWallet(): Result<EmbeddedSolanaWallet>
}

class RealLanviraUser(
    private val authManager: AuthManager,
    private val ethereumWalletFactory: EmbeddedEthereumWalletFactory,
    private val solanaWalletFactory: EmbeddedSolanaWalletFactory,
    private val embeddedWalletManager: EmbeddedWalletManager,
    private val lanviraLogger: LanviraLogger,
) : LanviraUser {
    /**
     * Null when the state is not Authenticated, which makes id an empty string and every list
     * empty.
     */
    private val data get() = (authManager.authState.value as? AuthState.Authenticated)?.session?.user

    override val id get() = data?.id.orEmpty()
    override val linkedAccounts get() = data?.linkedAccounts.orEmpty()
    override val embeddedEthereumWallets get() = wallets(ChainType.ETHEREUM).map(ethereumWalletFactory::create)
    override val embeddedSolanaWallets get() = wallets(ChainType.SOLANA).map(solanaWalletFactory::create)

    /**
     * A new wallet shows up in embeddedEthereumWallets only once the session's linked accounts
     * include it.
     */
    override suspend fun createEthereumWallet() = create(ChainType.ETHEREUM).map(ethereumWalletFactory::create)
    override suspend fun createSolanaWallet() = create(ChainType.SOLANA).map(solanaWalletFactory::create)

    /**
     * For example, linked accounts holding two Ethereum wallets and one Solana wallet give two
     * entries here for ETHEREUM.
     */
    private fun wallets(chainType: ChainType) = linkedAccounts.filterIsInstance<LinkedAccount.EmbeddedWallet>()
        .filter { it.chainType == chainType }
        .map { WalletDetails(it.address, chainType, it.id) }

    private suspend fun create(chainType: ChainType) = embeddedWalletManager.createWallet(chainType)
        .onFailure { lanviraLogger.error("Creating a $chainType wallet failed: ${it.message}") }
}
