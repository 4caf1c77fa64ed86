// Stand-in for the service's API-level helper for VpnService.Builder (API 29) and the typed
// Service.startForeground (API 34).
package platform

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo
import android.net.VpnService

object VpnCompat {
    /** EasytierVpnService's NOTIF_ID; the typed start must post under the same id as the plain one. */
    private const val NOTIF_ID = 1314866262

    /** The tunnel is not metered in itself; metering follows the underlying network. */
    @JvmStatic
    fun configureApi29(builder: VpnService.Builder) {
        builder.setMetered(false)
    }

    /** Posts [notification] as the foreground notification, with the type the manifest declares. */
    @JvmStatic
    fun startForegroundTyped(service: Service, notification: Notification) {
        service.startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
    }
}
