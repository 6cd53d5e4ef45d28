/*
 * Builds the app's object graph: a concrete KmpAppComponent that turns eleven construction values
 * into the authentication, wallet, analytics, app config and networking objects handed out through
 * its properties. Objects meant to be shared are cached in the _scoped LazyMap under a string key,
 * built on the first read and reused afterwards. Every other property builds a new object on each
 * read. The largest graph hangs off authManager: its RealAuthManager gets a user factory that
 * builds RealLanviraUser with Ethereum and Solana wallet factories and one shared embedded wallet
 * manager. Pieces of that graph that need the finished AuthManager reach it through lambdas and
 * Lazy values read later, never during construction; the create extension at the end builds the
 * component.
 */
package io.lanvira.di

import android.content.Context

import io.lanvira.analytics.AnalyticsManager
import io.lanvira.analytics.ClientAnalyticsIdRepository
import io.lanvira.analytics.RealAnalyticsManager
import io.lanvira.analytics.RealAnalyticsRepository
import io.lanvira.analytics.RealClientAnalyticsIdRepository
import io.lanvira.analytics.persistence.RealClientAnalyticsIdDataStore
import io.lanvira.appconfig.AppConfigRepository
import io.lanvira.appconfig.RealAppConfigRepository
import io.lanvira.auth.AuthManager
import io.lanvira.auth.AuthRepository
import io.lanvira.auth.AuthStateRepository
import io.lanvira.auth.RealAuthManager
import io.lanvira.auth.RealAuthRefreshService
import io.lanvira.auth.RealAuthRepository
import io.lanvira.auth.RealAuthStateRepository
import io.lanvira.auth.RealLanviraUser
import io.lanvira.auth.customAuth.LoginWithCustomAuth
import io.lanvira.auth.customAuth.RealLoginWithCustomAuth
import io.lanvira.auth.email.LoginWithEmail
import io.lanvira.auth.email.RealLoginWithEmail
import io.lanvira.auth.jwt.RealDecodeJwt
import io.lanvira.auth.oAuth.LoginWithOAuth
import io.lanvira.auth.oAuth.OAuthHandler
import io.lanvira.auth.oAuth.PKCEHelper
import io.lanvira.auth.oAuth.RealLoginWithOAuth
import io.lanvira.auth.persistence.RealAuthSessionDataStore
import io.lanvira.auth.session.RealAuthSessionResponseDeserializer
import io.lanvira.auth.session.internal.RealInternalAuthSessionSerializer
import io.lanvira.auth.session.internal.RealMapRawAuthSessionResponseToAuthSessionResponse
import io.lanvira.auth.siwe.LoginWithSiwe
import io.lanvira.auth.siwe.RealLoginWithSiwe
import io.lanvira.auth.sms.LoginWithSms
import io.lanvira.auth.sms.RealLoginWithSms
import io.lanvira.logging.LanviraLogLevel
import io.lanvira.logging.LanviraLogger
import io.lanvira.logging.RealLanviraLogger
import io.lanvira.network.KtorWrapper
import io.lanvira.network.NetworkStateManager
import io.lanvira.network.LanviraEnvironment
import io.lanvira.network.LanviraInternalSettings
import io.lanvira.wallet.RealEmbeddedWalletManager
import io.lanvira.wallet.creation.RealWalletApiWalletCreator
import io.lanvira.wallet.creation.RealWalletCreatorFactory
import io.lanvira.wallet.creation.RealWebViewWalletCreator
import io.lanvira.wallet.creation.WalletCreator
import io.lanvira.wallet.ethereum.RealEmbeddedEthereumWallet
import io.lanvira.wallet.ethereum.RealEmbeddedEthereumWalletFactory
import io.lanvira.wallet.ethereum.RealEmbeddedEthereumWalletProvider
import io.lanvira.wallet.rpc.RealWalletApiRpcExecutor
import io.lanvira.wallet.rpc.RealWalletRpcExecutorFactory
import io.lanvira.wallet.rpc.WalletRpcExecutor
import io.lanvira.wallet.solana.RealEmbeddedSolanaWallet
import io.lanvira.wallet.solana.RealEmbeddedSolanaWalletFactory
import io.lanvira.wallet.solana.RealEmbeddedSolanaWalletProvider
import io.lanvira.wallet.walletApi.JsonCanonicalizer
import io.lanvira.wallet.walletApi.RealJsonCanonicalizer
import io.lanvira.wallet.walletApi.RealWalletApiRepository
import io.lanvira.wallet.webview.RealUserSigner
import io.lanvira.wallet.webview.RealWebViewWalletConnector
import io.lanvira.wallet.webview.RealWebViewWalletRpcExecutor
import io.lanvira.wallet.webview.WebViewHandler
import io.lanvira.wallet.webview.WebViewWalletConnector

import kotlin.Lazy
import kotlin.reflect.KClass

import me.tatarka.inject.internal.LazyMap
import me.tatarka.inject.internal.ScopedComponent

/**
 * Every constructor value is passed straight to KmpAppComponent, and the getters below read them
 * back through it, so these values are fixed for the life of the component. Implementing
 * ScopedComponent is what obliges this class to supply the _scoped cache below.
 */
class InjectKmpAppComponent(
    context: Context,
    lanviraAppId: String,
    lanviraAppClientId: String,
    lanviraLogLevel: LanviraLogLevel,
    appBundleIdentifier: String,
    webViewHandler: WebViewHandler,
    lanviraEnvironment: LanviraEnvironment,
    lanviraInternalSettings: LanviraInternalSettings?,
    networkStateManager: NetworkStateManager,
    pkceHelper: PKCEHelper,
    oAuthHandler: OAuthHandler,
) : KmpAppComponent(
    context,
    lanviraAppId,
    lanviraAppClientId,
    lanviraLogLevel,
    appBundleIdentifier,
    webViewHandler,
    lanviraEnvironment,
    lanviraInternalSettings,
    networkStateManager,
    pkceHelper,
    oAuthHandler,
), ScopedComponent {

    /**
     * One LazyMap per component instance, so two components never share cached objects. For a
     * given key, get returns the stored value, and it runs its block only when the key has nothing
     * stored yet. Two getters that use the same key therefore get the same instance, whichever
     * block ran first.
     */
    override val _scoped: LazyMap = LazyMap()

    /**
     * Not cached: each read builds a new KtorWrapper. The KtorProvider inside is cached, so every
     * wrapper shares one provider. It also reads clientAnalyticsIdRepository, which is cached and
     * does not itself need ktorWrapper, so building a wrapper cannot loop back into this getter.
     */
    private val ktorWrapper: KtorWrapper
        get() = KtorWrapper(
            lanviraInternalSettings,
            _scoped.get("io.lanvira.network.KtorProvider") {
                // Runs only on the first ktorWrapper read in this component; later reads reuse the
                // stored provider. The logger passed here is therefore whichever fresh
                // RealLanviraLogger existed at that first read.
                provideKtorProvider(
                    lanviraEnvironment,
                    lanviraLogger,
                    lanviraAppId,
                    lanviraAppClientId,
                    appBundleIdentifier,
                )
            },
            clientAnalyticsIdRepository,
            networkStateManager,
        )

    /**
     * Cached, so every consumer shares one instance: authStateRepository and the internal state
     * repository handed to RealAuthManager both wrap it. Building it fills three further keys,
     * from the innermost holder outwards, each filled at most once.
     */
    private val realAuthStateRepository: RealAuthStateRepository
        get() = _scoped.get("io.lanvira.auth.RealAuthStateRepository") {
            RealAuthStateRepository(
                _scoped.get("io.lanvira.auth.persistence.AuthSessionDataStore") {
                    // The bound session store is cached under its own key as well as under the
                    // RealAuthSessionDataStore key. Once filled, both keys refer to the same
                    // underlying store.
                    bind(
                        _scoped.get("io.lanvira.auth.persistence.RealAuthSessionDataStore") {
                            // Takes the cached holder and a new RealInternalAuthSessionSerializer.
                            // The serializer is created only when this block runs, which is once
                            // per component.
                            RealAuthSessionDataStore(
                                _scoped.get("io.lanvira.auth.persistence.AuthSessionDataStoreHolder") {
                                    // Cached under the holder key, so providePreferencesDataStore
                                    // is called at most once per component, however many times the
                                    // auth state repository is read.
                                    providePreferencesDataStore(context)
                                },
                                bind(RealInternalAuthSessionSerializer()),
                            )
                        }
                    )
                }
            )
        }

    /**
     * Cached: each embedded wallet manager and each web view RPC executor in this component gets
     * the same connector. The connector is tied to the one webViewHandler and to the auth state
     * view of the cached realAuthStateRepository.
     */
    private val webViewWalletConnector: WebViewWalletConnector
        get() = _scoped.get("io.lanvira.wallet.webview.WebViewWalletConnector") {
            // authStateRepository here is the wrapper produced from the cached
            // realAuthStateRepository, so the connector sees the same session state as the
            // AuthManager.
            bind(RealWebViewWalletConnector(webViewHandler, lanviraLogger, authStateRepository))
        }

    /**
     * Each read returns a new Lazy, so each RealWalletRpcExecutorFactory built below holds its
     * own. The web view executor is built only when that factory forces the Lazy, and at most once
     * per Lazy. Because the wallet manager is cached, normally only one such Lazy is ever forced.
     */
    private val lazyWalletRpcExecutor: Lazy<WalletRpcExecutor>
        get() = lazy {
            // Built from the cached connector and the same webViewHandler the connector uses, plus
            // a fresh logger.
            bind(RealWebViewWalletRpcExecutor(webViewWalletConnector, webViewHandler, lanviraLogger))
        }

    /**
     * Not cached: each RealWalletApiRepository built below gets its own RealJsonCanonicalizer.
     */
    private val jsonCanonicalizer: JsonCanonicalizer
        get() = bind(RealJsonCanonicalizer())

    /**
     * Cached: the first embedded wallet manager build normally creates it, and any later manager
     * build reuses it.
     */
    private val appConfigRepository: AppConfigRepository
        get() = _scoped.get("io.lanvira.appconfig.AppConfigRepository") {
            // Fetches through a fresh ktorWrapper, which still shares the single cached
            // KtorProvider, and is keyed to the component's app id.
            bind(RealAppConfigRepository(ktorWrapper, lanviraAppId, lanviraLogger))
        }

    /**
     * Like lazyWalletCreator's sibling lazyWalletRpcExecutor: a new Lazy per read. The web view
     * wallet creator is built only when its RealWalletCreatorFactory forces it.
     */
    private val lazyWalletCreator: Lazy<WalletCreator>
        get() = lazy {
            bind(RealWebViewWalletCreator(webViewHandler, lanviraLogger))
        }

    /**
     * Cached under "io.lanvira.auth.AuthManager". The first read builds RealAuthManager and its
     * direct arguments. The user factory, the wallet factories and everything inside lambdas and
     * lazy blocks are built only when RealAuthManager or later callers invoke them. Every login
     * getter reads this, so all login flows share one manager.
     */
    override val authManager: AuthManager
        get() = _scoped.get("io.lanvira.auth.AuthManager") {
            // run gives the lateinit local a scope that the nested lambdas can capture, and the
            // block yields the bound manager that _scoped stores.
            run<AuthManager> {
                // Assigned once built, so the user and wallet factories below can reach this manager.
                lateinit var authManager: AuthManager
                // The manager is stored under "io.lanvira.auth.AuthManager" only after this whole
                // expression returns, and the .also below fills the local authManager at that same
                // point. Nothing reached while RealAuthManager is being constructed may read
                // authManager. Reading the lateinit before it is assigned throws
                // UninitializedPropertyAccessException.
                bind(
                    RealAuthManager(
                        authRepository,
                        internalAuthStateRepository(realAuthStateRepository),
                        lanviraLogger,
                        bind(RealDecodeJwt()),
                        authRefreshService(
                            _scoped.get("io.lanvira.auth.RealAuthRefreshService") {
                                // The refresh service is cached under its own key, so later
                                // AuthManager rebuilds (none happen while the key is filled) would
                                // reuse it. It gets its own authRepository object, separate from
                                // the one passed to RealAuthManager above.
                                RealAuthRefreshService(authRepository)
                            }
                        ),
                        networkStateManager,
                        { manager ->
                            bind(
                                RealLanviraUser(
                                    manager,
                                    bind(
                                        RealEmbeddedEthereumWalletFactory { walletDetails ->
                                            bind(
                                                RealEmbeddedEthereumWallet(walletDetails) { providerDetails ->
                                                    bind(
                                                        RealEmbeddedEthereumWalletProvider(
                                                            providerDetails,
                                                            _scoped.get("io.lanvira.wallet.EmbeddedWalletManager") {
                                                                // All three blocks under
                                                                // "io.lanvira.wallet.EmbeddedWalletManager" build the
                                                                // same graph. Whichever of the Ethereum provider,
                                                                // the Solana provider or RealLanviraUser reaches the
                                                                // key first creates the single manager, and the
                                                                // others receive that same instance.
                                                                bind(
                                                                    RealEmbeddedWalletManager(
                                                                        lanviraLogger,
                                                                        authStateRepository,
                                                                        webViewWalletConnector,
                                                                        bind(
                                                                            RealWalletRpcExecutorFactory(
                                                                                lazyWalletRpcExecutor,
                                                                                lazy {
                                                                                    // Forced only when the RPC executor factory first
                                                                                    // needs the wallet API path. The repository built
                                                                                    // here is private to this executor, not shared with
                                                                                    // the one inside the wallet creator below.
                                                                                    bind(
                                                                                        RealWalletApiRpcExecutor(
                                                                                            bind(
                                                                                                RealWalletApiRepository(
                                                                                                    ktorWrapper,
                                                                                                    {
                                                                                                        // Each call of this signer lambda builds a new
                                                                                                        // RealUserSigner. The AuthManager lookup returns the
                                                                                                        // cached manager. If the key were still empty at
                                                                                                        // call time, the block would fall back to the local
                                                                                                        // lateinit and store it.
                                                                                                        bind(
                                                                                                            RealUserSigner(
                                                                                                                webViewHandler,
                                                                                                                _scoped.get("io.lanvira.auth.AuthManager") { authManager },
                                                                                                            )
                                                                                                        )
                                                                                                    },
                                                                                                    lanviraAppId,
                                                                                                    lanviraEnvironment,
                                                                                                    jsonCanonicalizer,
                                                                                                )
                                                                                            )
                                                                                        )
                                                                                    )
                                                                                },
                                                                            )
                                                                        ),
                                                                        lazy { _scoped.get("io.lanvira.auth.AuthManager") { authManager } },
                                                                        appConfigRepository,
                                                                        bind(
                                                                            RealWalletCreatorFactory(
                                                                                lazyWalletCreator,
                                                                                lazy {
                                                                                    // Forced only when the wallet creator factory first
                                                                                    // needs the wallet API path; the repository it
                                                                                    // builds is a second, separate
                                                                                    // RealWalletApiRepository with its own
                                                                                    // canonicalizer.
                                                                                    bind(
                                                                                        RealWalletApiWalletCreator(
                                                                                            bind(
                                                                                                RealWalletApiRepository(
                                                                                                    ktorWrapper,
                                                                                                    {
                                                                                                        // The same signer construction as in the RPC
                                                                                                        // executor's repository. It reads the manager
                                                                                                        // through _scoped when called, never at wallet
                                                                                                        // manager build time.
                                                                                                        bind(
                                                                                                            RealUserSigner(
                                                                                                                webViewHandler,
                                                                                                                _scoped.get("io.lanvira.auth.AuthManager") { authManager },
                                                                                                            )
                                                                                                        )
                                                                                                    },
                                                                                                    lanviraAppId,
                                                                                                    lanviraEnvironment,
                                                                                                    jsonCanonicalizer,
                                                                                                )
                                                                                            ),
                                                                                            lanviraLogger,
                                                                                        )
                                                                                    )
                                                                                },
                                                                            )
                                                                        ),
                                                                    )
                                                                )
                                                            },
                                                            lanviraLogger,
                                                        )
                                                    )
                                                }
                                            )
                                        }
                                    ),
                                    bind(
                                        RealEmbeddedSolanaWalletFactory { walletDetails ->
                                            bind(
                                                RealEmbeddedSolanaWallet(walletDetails) { providerDetails ->
                                                    bind(
                                                        RealEmbeddedSolanaWalletProvider(
                                                            providerDetails,
                                                            _scoped.get("io.lanvira.wallet.EmbeddedWalletManager") {
                                                                // Same graph as the Ethereum provider's block. Any
                                                                // change to the wallet manager's wiring has to be
                                                                // made in all three copies: whichever copy runs
                                                                // first decides the manager every holder of the key
                                                                // gets.
                                                                bind(
                                                                    RealEmbeddedWalletManager(
                                                                        lanviraLogger,
                                                                        authStateRepository,
                                                                        webViewWalletConnector,
                                                                        bind(
                                                                            RealWalletRpcExecutorFactory(
                                                                                lazyWalletRpcExecutor,
                                                                                lazy {
                                                                                    // The Solana-path copy of the wallet API executor
                                                                                    // Lazy. It is forced only if this copy built the
                                                                                    // cached manager.
                                                                                    bind(
                                                                                        RealWalletApiRpcExecutor(
                                                                                            bind(
                                                                                                RealWalletApiRepository(
                                                                                                    ktorWrapper,
                                                                                                    {
                                                                                                        // Signer lookup matching the Ethereum copy, resolved
                                                                                                        // at call time through the AuthManager key.
                                                                                                        bind(
                                                                                                            RealUserSigner(
                                                                                                                webViewHandler,
                                                                                                                _scoped.get("io.lanvira.auth.AuthManager") { authManager },
                                                                                                            )
                                                                                                        )
                                                                                                    },
                                                                                                    lanviraAppId,
                                                                                                    lanviraEnvironment,
                                                                                                    jsonCanonicalizer,
                                                                                                )
                                                                                            )
                                                                                        )
                                                                                    )
                                                                                },
                                                                            )
                                                                        ),
                                                                        lazy { _scoped.get("io.lanvira.auth.AuthManager") { authManager } },
                                                                        appConfigRepository,
                                                                        bind(
                                                                            RealWalletCreatorFactory(
                                                                                lazyWalletCreator,
                                                                                lazy {
                                                                                    // The Solana-path copy of the wallet API creator
                                                                                    // Lazy. It has the same role and laziness as the
                                                                                    // Ethereum copy.
                                                                                    bind(
                                                                                        RealWalletApiWalletCreator(
                                                                                            bind(
                                                                                                RealWalletApiRepository(
                                                                                                    ktorWrapper,
                                                                                                    {
                                                                                                        // Matches the other signer lambdas. Until invoked,
                                                                                                        // nothing here touches the AuthManager.
                                                                                                        bind(
                                                                                                            RealUserSigner(
                                                                                                                webViewHandler,
                                                                                                                _scoped.get("io.lanvira.auth.AuthManager") { authManager },
                                                                                                            )
                                                                                                        )
                                                                                                    },
                                                                                                    lanviraAppId,
                                                                                                    lanviraEnvironment,
                                                                                                    jsonCanonicalizer,
                                                                                                )
                                                                                            ),
                                                                                            lanviraLogger,
                                                                                        )
                                                                                    )
                                                                                },
                                                                            )
                                                                        ),
                                                                    )
                                                                )
                                                            },
                                                            lanviraLogger,
                                                        )
                                                    )
                                                }
                                            )
                                        }
                                    ),
                                    _scoped.get("io.lanvira.wallet.EmbeddedWalletManager") {
                                        // RealLanviraUser gets the same cached manager as both
                                        // wallet providers. The AuthManager reaches it only
                                        // through lazy { ... }, so building this manager never
                                        // reads authManager; only forcing that Lazy does.
                                        bind(
                                            RealEmbeddedWalletManager(
                                                lanviraLogger,
                                                authStateRepository,
                                                webViewWalletConnector,
                                                bind(
                                                    RealWalletRpcExecutorFactory(
                                                        lazyWalletRpcExecutor,
                                                        lazy {
                                                            // RealLanviraUser's copy of the wallet API executor
                                                            // Lazy. As the user's own argument, this copy is the
                                                            // one that normally runs, because the user factory
                                                            // builds the manager before any wallet provider
                                                            // does.
                                                            bind(
                                                                RealWalletApiRpcExecutor(
                                                                    bind(
                                                                        RealWalletApiRepository(
                                                                            ktorWrapper,
                                                                            {
                                                                                // The signer resolves the AuthManager only when
                                                                                // invoked, so building RealLanviraUser inside
                                                                                // RealAuthManager's user factory never reads the
                                                                                // uninitialised lateinit through this path.
                                                                                bind(
                                                                                    RealUserSigner(
                                                                                        webViewHandler,
                                                                                        _scoped.get("io.lanvira.auth.AuthManager") { authManager },
                                                                                    )
                                                                                )
                                                                            },
                                                                            lanviraAppId,
                                                                            lanviraEnvironment,
                                                                            jsonCanonicalizer,
                                                                        )
                                                                    )
                                                                )
                                                            )
                                                        },
                                                    )
                                                ),
                                                lazy { _scoped.get("io.lanvira.auth.AuthManager") { authManager } },
                                                appConfigRepository,
                                                bind(
                                                    RealWalletCreatorFactory(
                                                        lazyWalletCreator,
                                                        lazy {
                                                            // RealLanviraUser's copy of the wallet API creator
                                                            // Lazy. It stays unforced until the creator factory
                                                            // chooses the wallet API path.
                                                            bind(
                                                                RealWalletApiWalletCreator(
                                                                    bind(
                                                                        RealWalletApiRepository(
                                                                            ktorWrapper,
                                                                            {
                                                                                // Same deferred AuthManager lookup as the other
                                                                                // signers. It is safe to build here because the
                                                                                // lambda body runs later.
                                                                                bind(
                                                                                    RealUserSigner(
                                                                                        webViewHandler,
                                                                                        _scoped.get("io.lanvira.auth.AuthManager") { authManager },
                                                                                    )
                                                                                )
                                                                            },
                                                                            lanviraAppId,
                                                                            lanviraEnvironment,
                                                                            jsonCanonicalizer,
                                                                        )
                                                                    ),
                                                                    lanviraLogger,
                                                                )
                                                            )
                                                        },
                                                    )
                                                ),
                                            )
                                        )
                                    },
                                    lanviraLogger,
                                )
                            )
                        },
                    )
                ).also { authManager = it }
            }
        }

    /**
     * Not cached: each read creates a new RealAuthRepository, with its own deserializer and
     * mapper, over a fresh ktorWrapper that shares the cached KtorProvider. RealAuthManager and
     * RealAuthRefreshService therefore hold different repository objects.
     */
    override val authRepository: AuthRepository
        get() = bind(
            RealAuthRepository(
                ktorWrapper,
                lanviraLogger,
                bind(RealAuthSessionResponseDeserializer()),
                bind(RealMapRawAuthSessionResponseToAuthSessionResponse(lanviraLogger)),
            )
        )

    /**
     * Not cached itself: each read passes the cached realAuthStateRepository to
     * authStateRepository, so every result works on the same stored session.
     */
    override val authStateRepository: AuthStateRepository
        get() = authStateRepository(realAuthStateRepository)

    /**
     * Each login getter returns a new object per read, all built over the same cached authManager.
     * Reading any of them first triggers the full AuthManager build.
     */
    override val loginWithCustomAuth: LoginWithCustomAuth
        get() = bind(RealLoginWithCustomAuth(authManager))

    /**
     * Holds only the shared manager, so email login state lives in that manager rather than in
     * this short-lived object.
     */
    override val loginWithEmail: LoginWithEmail
        get() = bind(RealLoginWithEmail(authManager))

    /**
     * Adds the oAuthHandler and pkceHelper given at construction to the shared manager and a fresh
     * logger.
     */
    override val loginWithOAuth: LoginWithOAuth
        get() = bind(RealLoginWithOAuth(oAuthHandler, pkceHelper, authManager, lanviraLogger))

    /**
     * Like the other login getters: a new RealLoginWithSiwe per read over the cached authManager.
     */
    override val loginWithSiwe: LoginWithSiwe
        get() = bind(RealLoginWithSiwe(authManager))

    /**
     * Like the other login getters: a new RealLoginWithSms per read over the cached authManager.
     */
    override val loginWithSms: LoginWithSms
        get() = bind(RealLoginWithSms(authManager))

    /**
     * Not cached: each read gives a new RealLanviraLogger built from the same log level and app
     * id. Objects built at different times hold distinct logger instances with identical settings.
     */
    override val lanviraLogger: LanviraLogger
        get() = bind(RealLanviraLogger(lanviraLogLevel, lanviraAppId))

    /**
     * Cached: one analytics manager per component. Its repository uses the same cached
     * clientAnalyticsIdRepository that every ktorWrapper reads.
     */
    override val analyticsManager: AnalyticsManager
        get() = _scoped.get("io.lanvira.analytics.AnalyticsManager") {
            // Its repository is built once, when this key is first filled, and captures the
            // ktorWrapper and logger of that moment.
            bind(
                RealAnalyticsManager(
                    bind(RealAnalyticsRepository(ktorWrapper, lanviraLogger, clientAnalyticsIdRepository))
                )
            )
        }

    /**
     * Cached: the first ktorWrapper read (from any network-using getter) normally builds it. The
     * two nested keys keep its data store and store holder single as well.
     */
    override val clientAnalyticsIdRepository: ClientAnalyticsIdRepository
        get() = _scoped.get("io.lanvira.analytics.ClientAnalyticsIdRepository") {
            // The bound repository wraps the cached RealClientAnalyticsIdDataStore. Rebuilding
            // this key is not possible while it is filled, so the store stays the same for the
            // component's life.
            bind(
                RealClientAnalyticsIdRepository(
                    bind(
                        _scoped.get("io.lanvira.analytics.persistence.RealClientAnalyticsIdDataStore") {
                            // Cached under the Real store key, so even another path reading that
                            // key would get this same store.
                            RealClientAnalyticsIdDataStore(
                                _scoped.get("io.lanvira.analytics.persistence.ClientAnalyticsIdDataStoreHolder") {
                                    // Called at most once per component because the holder is
                                    // cached under its own key.
                                    provideClientAnalyticsIdDataStore(context)
                                }
                            )
                        }
                    )
                )
            )
        }
}

/**
 * Entry point: callers write KmpAppComponent::class.create(...) and get an InjectKmpAppComponent
 * back. Each call returns a new component with an empty cache, so two calls produce two
 * independent graphs with separate AuthManagers, session stores and analytics IDs.
 */
public fun KClass<KmpAppComponent>.create(
    context: Context,
    lanviraAppId: String,
    lanviraAppClientId: String,
    lanviraLogLevel: LanviraLogLevel,
    appBundleIdentifier: String,
    webViewHandler: WebViewHandler,
    lanviraEnvironment: LanviraEnvironment,
    lanviraInternalSettings: LanviraInternalSettings?,
    networkStateManager: NetworkStateManager,
    pkceHelper: PKCEHelper,
    oAuthHandler: OAuthHandler,
): KmpAppComponent = InjectKmpAppComponent(
    context,
    lanviraAppId,
    lanviraAppClientId,
    lanviraLogLevel,
    appBundleIdentifier,
    webViewHandler,
    lanviraEnvironment,
    lanviraInternalSettings,
    networkStateManager,
    pkceHelper,
    oAuthHandler,
)
