/*
 * Restarts the core at once. Any throwable clears wantConnection and sets ERROR status, keeping
 * the other status fields or starting from a default VpnStatus.
 */
package ydzw.vpn.client.core

internal suspend fun VpnController.restartCore() {
   try {
       startCoreOnce()
   } catch (t: Throwable) {
       wantConnection = false
       _status.value = (_status.value ?: VpnStatus()).copy(
           state = VpnState.ERROR, error = t.message ?: "内核重启失败"
       )
   }
}
