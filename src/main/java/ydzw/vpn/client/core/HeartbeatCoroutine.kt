/*
 * Runs one heartbeat round for the controller; any exception it throws reaches the caller.
 */
package ydzw.vpn.client.core

internal suspend fun VpnController.heartbeatCoroutine() {
    runHeartbeatOnce()
}
