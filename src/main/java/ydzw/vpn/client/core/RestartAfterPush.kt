/*
 * Waits two seconds, then restarts the core only if a connection is still wanted.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.delay

internal suspend fun VpnController.restartAfterPush() {
    delay(2000)
   if (!wantConnection) return
   try {
       startCoreOnce()
   } catch (t: Throwable) {
       // A failed restart clears wantConnection, so the reconnect checks stop.
       wantConnection = false
       _status.value = (_status.value ?: VpnStatus()).copy(
           state = VpnState.ERROR, error = t.message ?: "内核重启失败"
       )
   }
}
