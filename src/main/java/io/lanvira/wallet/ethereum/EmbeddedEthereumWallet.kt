/*
 * Gives apps an Ethereum wallet object holding an address and a provider for RPC-style requests.
 * The factory builds wallets from WalletDetails through an injected lambda, and each wallet
 * creates its provider on first access. The provider forwards every method and its string params
 * to EmbeddedWalletManager, which chooses the Wallet API or web view path.
 */
package io.lanvira.wallet.ethereum

import io.lanvira.logging.LanviraLogger
import io.lanvira.wallet.EmbeddedWalletManager
import io.lanvira.wallet.WalletDetails

interface EmbeddedEthereumWallet {
    val address: String
    val provider: EmbeddedEthereumWalletProvider
}

class RealEmbeddedEthereumWallet(
    details: WalletDetails,
    providerFactory: (WalletDetails) -> EmbeddedEthereumWalletProvider,
) : EmbeddedEthereumWallet {
    override val address = details.address
    /**
     * by lazy builds the provider once, on first read, and returns the same instance afterwards;
     * by default that first build is synchronized.
     */
    override val provider by lazy { providerFactory(details) }
}

interface EmbeddedEthereumWalletFactory {
    fun create(details: WalletDetails): EmbeddedEthereumWallet
}

class RealEmbeddedEthereumWalletFactory(
    private val create: (WalletDetails) -> EmbeddedEthereumWallet,
) : EmbeddedEthereumWalletFactory {
    /**
     * Just calls the injected lambda, so what the wallet is made of depends entirely on that
     * lambda.
     */
    override fun create(details: WalletDetails) = create.invoke(details)
}

data class EthereumRpcRequest(val method: String, val params: List<String>)

interface EmbeddedEthereumWalletProvider {
    suspend fun request(request: EthereumRpcRequest): Result<String>
}

class RealEmbeddedEthereumWalletProvider(
    private val details: WalletDetails,
    private val embeddedWalletManager: EmbeddedWalletManager,
    private val logger: LanviraLogger,
) : EmbeddedEthereumWalletProvider {
    /**
     * Logs at verbose level, then returns the manager's Result unchanged; the manager logs
     * failures as errors.
     */
    override suspend fun request(request: EthereumRpcRequest): Result<String> {
        logger.verbose("Ethereum request ${request.method} for ${details.address}")
        return embeddedWalletManager.request(details, request.method, request.params)
    }
}
