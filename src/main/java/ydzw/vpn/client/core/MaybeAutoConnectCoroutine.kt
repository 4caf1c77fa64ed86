/*
 * Waits 800 ms, then connects only if auto-connect and the license allow it and no connection is
 * connected or starting.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.delay

internal suspend fun VpnController.maybeAutoConnectCoroutine() {
    delay(800)
    if (!config.autoConnect) return
    val current = _status.value?.state ?: VpnState.STOPPED
    if (current == VpnState.CONNECTED || current == VpnState.STARTING) return
    // 授权不可用时不自动连接
    if (!license.isAllowed) return
    connect()
}
