/*
 * Builds the KtorProvider for the injector. It pairs a CIO-engine HttpClient, whose default
 * request carries the app id, app client id and bundle id headers, with the environment's base URL
 * and the logger.
 */
package io.lanvira.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.lanvira.di.Named
import io.lanvira.logging.LanviraLogger
import me.tatarka.inject.annotations.Provides

interface NetworkBindings {
    @Provides
    fun provideKtorProvider(
        environment: LanviraEnvironment,
        lanviraLogger: LanviraLogger,
        @Named("lanviraAppId") appId: String,
        @Named("lanviraAppClientId") appClientId: String,
        @Named("appBundleIdentifier") bundleId: String,
    ): KtorProvider = KtorProvider(
        HttpClient(CIO) {
            // defaultRequest adds these three headers to every call this client makes, so
            // KtorWrapper only adds the headers that change per call.
            defaultRequest {
                header("lanvira-app-id", appId)
                header("lanvira-client-id", appClientId)
                header("lanvira-bundle-id", bundleId)
            }
        },
        environment.apiUrl,
        lanviraLogger,
    )
}
