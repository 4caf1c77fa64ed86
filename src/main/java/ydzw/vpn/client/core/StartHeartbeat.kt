/*
 * Sends one heartbeat three seconds after starting, then one every heartbeatIntervalMinutes, as
 * long as the scope is active and a connection is wanted.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

  // ── 后台服务：心跳循环（每 heartbeatIntervalMinutes 分钟一次）─
 internal suspend fun CoroutineScope.startHeartbeat() {
      delay(3000)
   if (!isActive || !VpnController.wantConnection) return
      VpnController.runHeartbeatOnce()
      while (true) {
         // The interval is reread on each pass, so 5 minutes gives a wait of 300000 ms.
         delay(VpnController.config.heartbeatIntervalMinutes * 60_000L)
          if (!isActive || !VpnController.wantConnection) break
          VpnController.runHeartbeatOnce()
      }
  }
