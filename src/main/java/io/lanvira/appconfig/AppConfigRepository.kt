/*
 * Loads this app's configuration from apps/{appId} and keeps the first successful result in
 * memory, so later calls skip the network.
 */
package io.lanvira.appconfig

import io.lanvira.logging.LanviraLogger
import io.lanvira.network.KtorWrapper
import io.lanvira.network.lanviraJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * useWalletApi defaults to false when the server omits use_wallet_api.
 */
@Serializable
data class AppConfig(val id: String, val name: String, @SerialName("use_wallet_api") val useWalletApi: Boolean = false)

interface AppConfigRepository {
    suspend fun getAppConfig(): Result<AppConfig>
}

class RealAppConfigRepository(
    private val ktorWrapper: KtorWrapper,
    private val appId: String,
    private val lanviraLogger: LanviraLogger,
) : AppConfigRepository {
    /**
     * Set only on success, so a failed load is retried on the next call.
     */
    private var appConfig: AppConfig? = null

    override suspend fun getAppConfig(): Result<AppConfig> = appConfig?.let { Result.success(it) }
        ?: ktorWrapper.get("apps/$appId")
            .mapCatching { lanviraJson.decodeFromString<AppConfig>(it) }
            .onSuccess { appConfig = it }
            .onFailure { lanviraLogger.error("Failed to load app config: ${it.message}") }
}
