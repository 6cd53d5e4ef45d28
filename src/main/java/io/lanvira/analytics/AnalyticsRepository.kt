/*
 * Sends analytics events to the server as JSON over KtorWrapper and tags each one with a
 * per-install client id.
 */
package io.lanvira.analytics

import io.lanvira.logging.LanviraLogger
import io.lanvira.network.KtorWrapper
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

interface AnalyticsRepository {
    suspend fun logEvent(eventName: String, payload: Map<String, String>): Result<Unit>
}

class RealAnalyticsRepository(
    private val ktorWrapper: KtorWrapper,
    private val lanviraLogger: LanviraLogger,
    private val clientAnalyticsIdRepository: ClientAnalyticsIdRepository,
) : AnalyticsRepository {
    /**
     * Returns the POST result with its body dropped. A failure is logged and handed back, and
     * RealAnalyticsManager does not pass it on.
     */
    override suspend fun logEvent(eventName: String, payload: Map<String, String>): Result<Unit> {
        val body = buildJsonObject {
            put("event_name", eventName)
            // On a fresh install, the first call creates and stores the id.
            put("client_id", clientAnalyticsIdRepository.loadClientId())
            // Payload values are strings, so each becomes a JSON string primitive inside the
            // nested payload object.
            put("payload", JsonObject(payload.mapValues { JsonPrimitive(it.value) }))
        }
        return ktorWrapper.post("analytics_events", body).map {}
            .onFailure { lanviraLogger.error("Failed to log event $eventName: ${it.message}") }
    }
}
