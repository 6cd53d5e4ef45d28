/*
 * Declares the analytics entry point and maps each analytics interface to its Real implementation.
 */
package io.lanvira.analytics

import me.tatarka.inject.annotations.Provides

interface AnalyticsBindings {
    val analyticsManager: AnalyticsManager

    @Provides fun bind(impl: RealAnalyticsRepository): AnalyticsRepository = impl

    @Provides fun bind(impl: RealAnalyticsManager): AnalyticsManager = impl
}
