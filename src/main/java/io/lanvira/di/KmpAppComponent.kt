/*
 * Builds a kotlin-inject component whose constructor values are each exposed through @Provides
 * getters, so the platform context, app identifiers, log level, environment, settings and the
 * network, PKCE, OAuth and WebView objects can be injected elsewhere in the graph. The three
 * String values are told apart only by their @Named qualifiers. Callers build it through the
 * companion's create, which forwards its arguments positionally to the extension kotlin-inject
 * generates.
 */
package io.lanvira.di

import android.content.Context
import io.lanvira.auth.oAuth.OAuthHandler
import io.lanvira.auth.oAuth.PKCEHelper
import io.lanvira.logging.LanviraLogLevel
import io.lanvira.network.NetworkStateManager
import io.lanvira.network.LanviraEnvironment
import io.lanvira.network.LanviraInternalSettings
import io.lanvira.wallet.webview.WebViewHandler
import me.tatarka.inject.annotations.Component
import me.tatarka.inject.annotations.Provides

/**
 * Because create passes arguments by position, swapping two same-typed parameters such as
 * lanviraAppId and appBundleIdentifier still compiles but binds each value under the wrong name.
 * LanviraInternalSettings is nullable, so a component built without internal settings provides
 * null to anything that injects it.
 */
@Component
@KmpAppScope
public abstract class KmpAppComponent(
    @get:Provides protected val context: Context,
    @get:Provides @get:Named("lanviraAppId") val lanviraAppId: String,
    @get:Provides @get:Named("lanviraAppClientId") val lanviraAppClientId: String,
    @get:Provides val lanviraLogLevel: LanviraLogLevel,
    @get:Provides @get:Named("appBundleIdentifier") val appBundleIdentifier: String,
    @get:Provides val webViewHandler: WebViewHandler,
    @get:Provides val lanviraEnvironment: LanviraEnvironment,
    @get:Provides val lanviraInternalSettings: LanviraInternalSettings?,
    @get:Provides val networkStateManager: NetworkStateManager,
    @get:Provides val pkceHelper: PKCEHelper,
    @get:Provides val oAuthHandler: OAuthHandler,
) : KmpAppComponentBindings {
    /**
     * Callers go through this function and never name the implementation class. Its parameter list
     * must stay in step with the constructor and the extension.
     */
    companion object {
        // Builds the generated component implementation
        fun create(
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
        ): KmpAppComponent = KmpAppComponent::class.create(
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
    }
}
