/*
 * Reads and writes the client analytics id under a single key in the holder's SharedPreferences.
 */
package io.lanvira.analytics.persistence

import android.content.SharedPreferences

class ClientAnalyticsIdDataStoreHolder(val preferences: SharedPreferences)

interface ClientAnalyticsIdDataStore {
    fun load(): String?
    fun save(clientId: String)
}

class RealClientAnalyticsIdDataStore(private val holder: ClientAnalyticsIdDataStoreHolder) : ClientAnalyticsIdDataStore {
    override fun load(): String? = holder.preferences.getString(KEY, null)

    /**
     * apply() writes to disk asynchronously, but later reads in this process already see the new
     * value.
     */
    override fun save(clientId: String) = holder.preferences.edit().putString(KEY, clientId).apply()
}

private const val KEY = "client_id"
