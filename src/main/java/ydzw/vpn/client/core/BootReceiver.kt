/*
 * After boot completes, starts the VPN only if the saved config enables both start-on-boot and
 * auto-connect and VPN permission was already granted; otherwise it returns silently.
 */
package ydzw.vpn.client.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val appConfig = AppConfig(context.applicationContext)
        if (!appConfig.startOnBoot) return
        if (!appConfig.autoConnect) return
        // VpnController is initialized before the permission check, so this happens even when no
        // connection follows.
        VpnController.init(context.applicationContext)
        // 需已授予 VpnService 权限，否则 prepare 非空时静默不连。
        if (VpnService.prepare(context) != null) return
        VpnController.connect()
    }
}
