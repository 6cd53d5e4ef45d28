package io.lanvira.network

import io.ktor.client.HttpClient
import io.lanvira.logging.LanviraLogger

class KtorProvider(val httpClient: HttpClient, val apiUrl: String, val lanviraLogger: LanviraLogger)
