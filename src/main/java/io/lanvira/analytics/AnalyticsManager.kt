package io.lanvira.analytics

/** Never fails the caller: a failed event is dropped. */
interface AnalyticsManager {
    suspend fun logEvent(eventName: String, payload: Map<String, String> = emptyMap())
}

class RealAnalyticsManager(private val repository: AnalyticsRepository) : AnalyticsManager {
    override suspend fun logEvent(eventName: String, payload: Map<String, String>) {
        repository.logEvent(eventName, payload)
    }
}
