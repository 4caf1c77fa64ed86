/*
 * Attaches the VPN tun descriptor to the core, retrying once after five seconds and setting ERROR
 * with the core's last error if the retry also fails.
 */
package ydzw.vpn.client.core

import android.os.ParcelFileDescriptor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun VpnController.handleVpnTunReady(fd: ParcelFileDescriptor) {
    val attachedNow = core.attachTunFd(fd.fd)
    if (attachedNow) return
    scope.launch {
        // 等待 5 秒后，若仍需连接则重试一次
        delay(5000)
        // Skips the retry if the connection was given up during the wait, for example after a
        // failed core start.
        if (!wantConnection) return@launch
        if (!core.attachTunFd(fd.fd)) {
            // 仍然失败：仅更新为错误状态
            _status.value = (_status.value ?: VpnStatus()).copy(
                state = VpnState.ERROR,
                error = core.lastError
            )
        }
    }
}
