package io.lanvira.network

/** Implemented by the host app. */
interface NetworkStateManager {
    val isConnected: Boolean
}
