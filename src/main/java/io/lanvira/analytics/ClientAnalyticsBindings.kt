/*
 * Wires the client analytics id store. A private SharedPreferences file named
 * lanvira_client_analytics is wrapped in a holder, and the repository and data store interfaces
 * are bound to their Real classes.
 */
package io.lanvira.analytics

import android.content.Context
import io.lanvira.analytics.persistence.ClientAnalyticsIdDataStore
import io.lanvira.analytics.persistence.ClientAnalyticsIdDataStoreHolder
import io.lanvira.analytics.persistence.RealClientAnalyticsIdDataStore
import me.tatarka.inject.annotations.Provides

interface ClientAnalyticsBindings {
    val clientAnalyticsIdRepository: ClientAnalyticsIdRepository

    /**
     * The holder type gives this preferences file its own injection key, apart from the auth one.
     */
    @Provides
    fun provideClientAnalyticsIdDataStore(context: Context): ClientAnalyticsIdDataStoreHolder =
        ClientAnalyticsIdDataStoreHolder(context.getSharedPreferences("lanvira_client_analytics", Context.MODE_PRIVATE))

    @Provides fun bind(impl: RealClientAnalyticsIdRepository): ClientAnalyticsIdRepository = impl

    @Provides fun bind(impl: RealClientAnalyticsIdDataStore): ClientAnalyticsIdDataStore = impl
}
