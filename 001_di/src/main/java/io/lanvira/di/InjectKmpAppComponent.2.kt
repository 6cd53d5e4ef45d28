package io.lanvira.di

import android.content.Context
import io.lanvira.auth.oAuth.OAuthHandler
import io.lanvira.auth.oAuth.PKCEHelper
import io.lanvira.logging.LanviraLogLevel
import io.lanvira.network.NetworkStateManager
import io.lanvira.network.LanviraEnvironment
import io.lanvira.network.LanviraInternalSettings
import io.lanvira.wallet.webview.WebViewHandler
import kotlin.reflect.KClass

/**
 * Lets callers write KmpAppComponent::class.create(...). Arguments pass through positionally, so
 * their order must match the KmpAppComponent constructor, and any added parameter must be added
 * here too.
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
