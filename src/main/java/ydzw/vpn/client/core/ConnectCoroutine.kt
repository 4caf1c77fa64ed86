/*
 * Starts the core once; any thrown failure drops the wanted connection and sets the ERROR state.
 */
package ydzw.vpn.client.core

internal suspend fun VpnController.connectCoroutine() {
    runCatching { startCoreOnce() }.onFailure { e ->
        wantConnection = false
        _status.value = (_status.value ?: VpnStatus()).copy(state = VpnState.ERROR, error = e.message ?: "内核启动失败")
    }
}
