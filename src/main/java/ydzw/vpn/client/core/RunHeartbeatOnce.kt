/*
 * Runs a single license heartbeat on the IO dispatcher and returns its result.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VpnController.runHeartbeatOnce() =
       withContext(Dispatchers.IO) { license.heartbeat() }
