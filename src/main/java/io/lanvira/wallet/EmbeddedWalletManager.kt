/*
 * Coordinates wallet creation and wallet RPC for the signed-in user. Both operations first require
 * an authenticated state and read the app config's useWalletApi flag, which picks the Wallet API
 * or the web view implementation through the two factories. The web view is connected before a
 * wallet is created there, and the session is refreshed after any successful creation. A failure
 * at any step comes back as a failed Result, and request failures are also logged as errors.
 */
package io.lanvira.wallet

import io.lanvira.appconfig.AppConfigRepository
import io.lanvira.auth.AuthManager
import io.lanvira.auth.AuthState
import io.lanvira.auth.AuthStateRepository
import io.lanvira.logging.LanviraLogger
import io.lanvira.wallet.creation.WalletCreatorFactory
import io.lanvira.wallet.rpc.WalletRpcExecutorFactory
import io.lanvira.wallet.webview.WebViewWalletConnector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial names are the lowercase strings sent as chain_type to both the web view and the
 * Wallet API.
 */
@Serializable
enum class ChainType { @SerialName("ethereum") ETHEREUM, @SerialName("solana") SOLANA }

/** [id] is the Wallet API's id of the wallet. */
data class WalletDetails(val address: String, val chainType: ChainType, val id: String? = null)

interface EmbeddedWalletManager {
    suspend fun createWallet(chainType: ChainType): Result<WalletDetails>
    suspend fun request(wallet: WalletDetails, method: String, params: List<String>): Result<String>
}

class RealEmbeddedWalletManager(
    private val logger: LanviraLogger,
    private val authStateRepository: AuthStateRepository,
    private val webViewWalletConnector: WebViewWalletConnector,
    private val walletRpcExecutorFactory: WalletRpcExecutorFactory,
    private val authManager: Lazy<AuthManager>,
    private val appConfigRepository: AppConfigRepository,
    private val walletCreatorFactory: WalletCreatorFactory,
) : EmbeddedWalletManager {
    override suspend fun createWallet(chainType: ChainType) = runCatching {
        val useWalletApi = useWalletApi()
        // Only the web view path needs a connected page here; a failed connect stops creation
        // before anything is sent.
        if (!useWalletApi) webViewWalletConnector.connect().getOrThrow()
        // The session refresh runs only after creation succeeds. If the refresh fails, the call
        // returns that failure instead of the new wallet's details.
        walletCreatorFactory.create(useWalletApi).createWallet(chainType).getOrThrow()
            .also { authManager.value.refreshSession().getOrThrow() }
    }

    override suspend fun request(wallet: WalletDetails, method: String, params: List<String>) =
        runCatching {
            // useWalletApi() is read again on each request, so the path always follows the current
            // app config.
            walletRpcExecutorFactory.create(useWalletApi()).execute(wallet, method, params).getOrThrow()
        }.onFailure { logger.error("Wallet request $method failed: ${it.message}") }

    /** Fails unless the user is authenticated. */
    private suspend fun useWalletApi(): Boolean {
        // Reads the auth state once without waiting; any state other than Authenticated fails the
        // calling operation.
        if (authStateRepository.authState.value !is AuthState.Authenticated) error("User is not authenticated")
        return appConfigRepository.getAppConfig().getOrThrow().useWalletApi
    }
}
