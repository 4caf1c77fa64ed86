/*
 * Sends a license heartbeat and refreshes license info in a loop until the license is allowed and
 * auto-connect is on. It then clears the recovery job and reconnects.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/** 启用自动连接时每 60s、否则每 10 分钟重取一次心跳并刷新授权；
 * 授权可用且启用自动连接时，结束本监视并立即重连。 */
internal suspend fun CoroutineScope.recoveryWatch() {
    while (true) {
        if (!isActive) return
        val auto = VpnController.config.autoConnect
        // The interval is reread on each pass, so toggling autoConnect changes the next wait: 60 s
        // when on, 600 s when off.
        val interval = if (auto) 60_000L else 600_000L
        delay(interval)
        withContext(Dispatchers.IO) { runCatching { VpnController.license.heartbeat() } }
        VpnController.refreshLicenseInfo()
        // 授权可用后同步服务器下发的配置；启用自动连接则立即重连
        if (VpnController.license.isAllowed) {
            VpnController.applyServerDownlink()
            if (VpnController.config.autoConnect) break
        }
    }
    // Reached only through the break; returning on isActive skips this cleanup and the reconnect.
    VpnController.recoveryJob?.cancel()
    VpnController.recoveryJob = null
    VpnController.connect()
}
