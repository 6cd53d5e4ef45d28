/*
 * Returns a per-install client id, creating and saving a random UUID when none is stored.
 */
package io.lanvira.analytics

import io.lanvira.analytics.persistence.ClientAnalyticsIdDataStore
import java.util.UUID

interface ClientAnalyticsIdRepository {
    fun loadClientId(): String
}

class RealClientAnalyticsIdRepository(private val dataStore: ClientAnalyticsIdDataStore) : ClientAnalyticsIdRepository {
    /**
     * Synchronized so concurrent first calls share one id.
     */
    @Synchronized
    override fun loadClientId(): String = dataStore.load() ?: UUID.randomUUID().toString().also(dataStore::save)
}
