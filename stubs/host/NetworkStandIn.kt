// Stand-in for the host app's connectivity monitor: tests set isConnected to take the SDK offline.
package io.lanvira.stubs

import io.lanvira.network.NetworkStateManager

class NetworkStandIn(override var isConnected: Boolean = true) : NetworkStateManager
