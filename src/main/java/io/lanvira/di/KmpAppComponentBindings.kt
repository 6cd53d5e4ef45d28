package io.lanvira.di

import io.lanvira.analytics.AnalyticsBindings
import io.lanvira.analytics.ClientAnalyticsBindings
import io.lanvira.appconfig.AppConfigBindings
import io.lanvira.auth.AuthBindings
import io.lanvira.logging.LoggingBindings
import io.lanvira.network.NetworkBindings
import io.lanvira.wallet.EmbeddedWalletBindings

/**
 * Aggregates all module binding interfaces into a single KMP component.
 *
 * Core modules (network, auth, logging, wallet, analytics, clientanalytics,
 * appconfig) are aggregated via their respective *Bindings interfaces.
 */
interface KmpAppComponentBindings :
    NetworkBindings, AuthBindings, LoggingBindings, EmbeddedWalletBindings,
    AnalyticsBindings, ClientAnalyticsBindings, AppConfigBindings
