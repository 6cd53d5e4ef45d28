/*
 * Tells the injector which implementation to hand out for each wallet interface. This covers the
 * manager, the creators and RPC executors, the signer, connector and canonicalizer, and the
 * Ethereum and Solana wallet types. Each method returns its argument retyped, so building the
 * objects is left to the injector through each class's constructor. The Wallet API path and the
 * web view path each have a creator and an RPC executor bound to the same interface, and the two
 * factories pick between them on each call.
 */
package io.lanvira.wallet

import io.lanvira.wallet.creation.RealWalletApiWalletCreator
import io.lanvira.wallet.creation.RealWalletCreatorFactory
import io.lanvira.wallet.creation.RealWebViewWalletCreator
import io.lanvira.wallet.creation.WalletCreator
import io.lanvira.wallet.creation.WalletCreatorFactory
import io.lanvira.wallet.ethereum.EmbeddedEthereumWallet
import io.lanvira.wallet.ethereum.EmbeddedEthereumWalletFactory
import io.lanvira.wallet.ethereum.EmbeddedEthereumWalletProvider
import io.lanvira.wallet.ethereum.RealEmbeddedEthereumWallet
import io.lanvira.wallet.ethereum.RealEmbeddedEthereumWalletFactory
import io.lanvira.wallet.ethereum.RealEmbeddedEthereumWalletProvider
import io.lanvira.wallet.rpc.RealWalletApiRpcExecutor
import io.lanvira.wallet.rpc.RealWalletRpcExecutorFactory
import io.lanvira.wallet.rpc.WalletRpcExecutor
import io.lanvira.wallet.rpc.WalletRpcExecutorFactory
import io.lanvira.wallet.solana.EmbeddedSolanaWallet
import io.lanvira.wallet.solana.EmbeddedSolanaWalletFactory
import io.lanvira.wallet.solana.EmbeddedSolanaWalletProvider
import io.lanvira.wallet.solana.RealEmbeddedSolanaWallet
import io.lanvira.wallet.solana.RealEmbeddedSolanaWalletFactory
import io.lanvira.wallet.solana.RealEmbeddedSolanaWalletProvider
import io.lanvira.wallet.walletApi.JsonCanonicalizer
import io.lanvira.wallet.walletApi.RealJsonCanonicalizer
import io.lanvira.wallet.walletApi.RealWalletApiRepository
import io.lanvira.wallet.walletApi.WalletApiRepository
import io.lanvira.wallet.webview.RealUserSigner
import io.lanvira.wallet.webview.RealWebViewWalletConnector
import io.lanvira.wallet.webview.RealWebViewWalletRpcExecutor
import io.lanvira.wallet.webview.UserSigner
import io.lanvira.wallet.webview.WebViewWalletConnector
import me.tatarka.inject.annotations.Provides

interface EmbeddedWalletBindings {
    /**
     * All methods share the name bind and differ only in parameter type, which Kotlin overloading
     * allows.
     */
    @Provides fun bind(impl: RealEmbeddedWalletManager): EmbeddedWalletManager = impl
    @Provides fun bind(impl: RealWalletRpcExecutorFactory): WalletRpcExecutorFactory = impl
    @Provides fun bind(impl: RealWalletCreatorFactory): WalletCreatorFactory = impl
    /**
     * Both RPC executors share the WalletRpcExecutor type. RealWalletRpcExecutorFactory takes them
     * as Lazy values and chooses one from the useWalletApi flag.
     */
    @Provides fun bind(impl: RealWalletApiRpcExecutor): WalletRpcExecutor = impl
    @Provides fun bind(impl: RealWebViewWalletRpcExecutor): WalletRpcExecutor = impl
    /**
     * The two creators follow the same pattern, chosen by RealWalletCreatorFactory.
     */
    @Provides fun bind(impl: RealWalletApiWalletCreator): WalletCreator = impl
    @Provides fun bind(impl: RealWebViewWalletCreator): WalletCreator = impl
    @Provides fun bind(impl: RealWalletApiRepository): WalletApiRepository = impl
    /**
     * RealWalletApiRepository takes a () -> UserSigner lambda and calls it once for each signed
     * request.
     */
    @Provides fun bind(impl: RealUserSigner): UserSigner = impl
    @Provides fun bind(impl: RealWebViewWalletConnector): WebViewWalletConnector = impl
    @Provides fun bind(impl: RealJsonCanonicalizer): JsonCanonicalizer = impl
    @Provides fun bind(impl: RealEmbeddedEthereumWalletFactory): EmbeddedEthereumWalletFactory = impl
    /**
     * Each wallet object wraps one WalletDetails and builds its provider only when provider is
     * first read.
     */
    @Provides fun bind(impl: RealEmbeddedEthereumWallet): EmbeddedEthereumWallet = impl
    @Provides fun bind(impl: RealEmbeddedEthereumWalletProvider): EmbeddedEthereumWalletProvider = impl
    @Provides fun bind(impl: RealEmbeddedSolanaWalletFactory): EmbeddedSolanaWalletFactory = impl
    @Provides fun bind(impl: RealEmbeddedSolanaWallet): EmbeddedSolanaWallet = impl
    @Provides fun bind(impl: RealEmbeddedSolanaWalletProvider): EmbeddedSolanaWalletProvider = impl
}
