// Stand-in for the notification-channel helper EasytierVpnService.ensureChannel uses (an AndroidX
// NotificationChannelCompat-style builder): finds, describes and builds the service's channel on
// the framework's NotificationManager / NotificationChannel.
package channel

import android.app.NotificationChannel
import android.app.NotificationManager

object ChannelCompat {
    /** The service's CHANNEL_ID. */
    private const val CHANNEL_ID = "ydzw_vpn_channel"

    private var name: CharSequence = ""
    private var importance = NotificationManager.IMPORTANCE_LOW

    @JvmStatic
    fun findChannel(nm: NotificationManager): NotificationChannel? = nm.getNotificationChannel(CHANNEL_ID)

    /** Sets the name and importance the next [newChannel] gets: a quiet, ongoing tunnel channel. */
    @JvmStatic
    fun prepareChannel() {
        name = "异地组网客户端"
        importance = NotificationManager.IMPORTANCE_LOW
    }

    @JvmStatic
    fun newChannel(): NotificationChannel = NotificationChannel(CHANNEL_ID, name, importance)

    /** No sound, vibration or badge: the notification only shows that the tunnel runs. */
    @JvmStatic
    fun configureChannel(channel: NotificationChannel) {
        channel.description = "组网隧道运行中"
        channel.setSound(null, null)
        channel.enableVibration(false)
        channel.setShowBadge(false)
    }
}
