/*
 * Runs the VPN as an Android foreground service: every start command first posts an ongoing
 * notification, then either tears the tunnel down or builds a TUN interface. On connect it tells
 * VpnController the service started, builds the interface from VpnController.config, and either
 * hands the descriptor to VpnController or reports failure and stops itself. The open descriptor
 * is held in vpnInterface, so repeat connect commands reuse it until closeTun clears it.
 * Disconnect, revocation and build failure all run closeTun before stopSelf, and lastError keeps
 * the latest build failure message.
 */
package ydzw.vpn.client.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.system.OsConstants
import android.text.TextUtils
import androidx.collection.ArraySet
import channel.ChannelCompat
import notification.NotifCompatKitkatWatch
import notification.NotifCompatLollipop
import notification.NotifCompatMarshmallow
import notification.NotifCompatNougat
import notification.NotifCompatOreo
import notification.NotifCompatQ
import platform.VpnCompat
import support.ActionCompat
import app.vpn.client.R

/**
 * VPN 服务：建立 TUN 接口，交由 VpnController 使用。
 */
class EasytierVpnService : VpnService() {

    /**
     * Written by establishTun and closeTun; volatile so a write on one thread is seen by reads on
     * others.
     */
    @Volatile
    private var vpnInterface: ParcelFileDescriptor? = null

    /**
     * Binding returns null, so the service is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Sets up the notification channel before onStartCommand posts the foreground
        // notification.
        ensureChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, or an intent without an action is treated as a
        // connect request.
        val action = intent?.action ?: ACTION_CONNECT
        // Runs before the branch, so the service is in the foreground on both the disconnect and
        // the connect path.
        startForegroundCompat()
        if (action == ACTION_DISCONNECT) {
            // Teardown order is: close the descriptor, tell the controller, then stop the service.
            closeTun()
            VpnController.disconnectInternal()
            stopSelf()
            return START_STICKY
        }
        // 连接流程：先建 TUN，再交给 VpnController
        VpnController.onServiceStarted(this)
        // Returns the already open descriptor when one exists, so a second connect does not build
        // a new interface.
        val tun = establishTun()
        if (tun != null) {
            VpnController.onVpnTunReady(tun)
            return START_STICKY
        } else {
            VpnController.onVpnTunFailed("VPN 接口建立失败（用户拒绝授权或系统限制）")
            closeTun()
        }
        stopSelf()
        return START_STICKY
    }

    /**
     * The system revoked the VPN; this uses the same teardown as an explicit disconnect.
     */
    override fun onRevoke() {
        closeTun()
        VpnController.disconnectInternal()
        stopSelf()
        super.onRevoke()
    }

    override fun onDestroy() {
        // Reached on every stop route, so the controller hears about the stop however it happened.
        VpnController.onServiceStopped()
        super.onDestroy()
    }

    /** 建立 VPN TUN 接口；返回非 null 表示已建立 */
    private fun establishTun(): ParcelFileDescriptor? {
        // Reuses the held interface; a new one is built only after closeTun has cleared it.
        if (vpnInterface != null) return vpnInterface
        val config = VpnController.config
        val tunNet = config.net["ipv4"]?.toString()
        val cidr = tunNet?.trim().orEmpty()
        // Example: net["mtu"] = 1400.0 gives 1400. With no numeric mtu, enable_encryption set
        // exactly to false gives 1380, and any other value, including a missing key, gives 1360.
        val mtu = (config.net["mtu"] as? Number)?.toInt()
            ?: if (config.net["enable_encryption"] == false) 1380 else 1360

        // Non-blocking mode makes reads on the descriptor return immediately when no packet is
        // waiting.
        val builder = Builder()
            .setSession("异地组网客户端")
            .setBlocking(false)
            .setMtu(mtu)
        val ip = cidr.substringBefore('/', cidr).trim()
        val prefix = cidr.substringAfter('/', "24").trim().toIntOrNull()
            ?.coerceIn(0, 32) ?: 24

        // The builder rejects a malformed address by throwing, so it is set inside the try.
        return try {
            if (ip.isNotEmpty()) {
                builder.addAddress(ip, prefix)
                val netAddr = networkAddress(ip, prefix)
                builder.addRoute(netAddr ?: ip, prefix)
            } else {
                // With no configured address, only this fixed /24 route is added and the interface
                // gets no address.
                builder.addRoute("10.126.126.0", 24)
            }
            // With no IPv6 address or route added, IPv6 would otherwise be blocked; this lets it
            // bypass the tunnel instead.
            builder.allowFamily(OsConstants.AF_INET6)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VpnCompat.configureApi29(builder)
            }

            // establish returns null when the app has not been prepared for VPN, and that null is
            // stored and returned as-is.
            val fd = builder.establish()
            vpnInterface = fd
            fd
        } catch (e: Exception) {
            // The exception message is kept in the companion lastError.
            lastError = "建立 VPN 接口失败：${e.message}"
            null
        }
    }

    /**
     * Suppresses warnings for the pre-Oreo Notification.Builder constructor and the other
     * deprecated notification fields used below.
     */
    @Suppress("DEPRECATION")
    private fun startForegroundCompat() {
        val actions = ArrayList<Any>()
        val persons = ArrayList<Any>()
        val invisibleActions = ArrayList<Any>()
        // This template Notification supplies the defaults that the builder chain reads back from
        // its fields.
        val notification = Notification()
        notification.`when` = System.currentTimeMillis()
        notification.audioStreamType = Notification.STREAM_DEFAULT
        var people = ArrayList<String>()
        notification.icon = R.mipmap.ic_launcher
        var title: CharSequence = "异地组网客户端"
        if ("异地组网客户端".length > 5120) {
            title = "异地组网客户端".subSequence(0, 5120)
        }
        var text: CharSequence = "组网隧道运行中"
        if ("组网隧道运行中".length > 5120) {
            text = "组网隧道运行中".subSequence(0, 5120)
        }
        // setOngoing below reads FLAG_ONGOING_EVENT back from these flags.
        notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        val extras = Bundle()
        val sdk = Build.VERSION.SDK_INT
        // From Oreo on, the builder is bound to CHANNEL_ID; older releases have no channels.
        val builder: Notification.Builder = if (sdk >= Build.VERSION_CODES.O) {
            NotifCompatOreo.createBuilder(this, CHANNEL_ID)
        } else {
            Notification.Builder(this)
        }
        builder.setWhen(notification.`when`)
            .setSmallIcon(notification.icon, notification.iconLevel)
            .setContent(notification.contentView)
            .setTicker(notification.tickerText, null)
            .setVibrate(notification.vibrate)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing((notification.flags and Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((notification.flags and Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((notification.flags and Notification.FLAG_AUTO_CANCEL) != 0)
            .setDefaults(notification.defaults)
            .setContentTitle(title)
            .setContentText(text)
            .setContentInfo(null)
            .setContentIntent(null)
            .setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(null, (notification.flags and Notification.FLAG_HIGH_PRIORITY) != 0)
            .setNumber(0)
            .setProgress(0, 0, false)
        NotifCompatMarshmallow.setLargeIcon(builder, null)
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT)
        val actionIterator = actions.iterator()
        if (actionIterator.hasNext()) {
            ActionCompat.checkElement(actionIterator.next())
            throw NullPointerException()
        }
        builder.setShowWhen(true)
        NotifCompatKitkatWatch.setLocalOnly(builder, false)
        NotifCompatKitkatWatch.setGroup(builder, null)
        NotifCompatKitkatWatch.setSortKey(builder, null)
        NotifCompatKitkatWatch.setGroupSummary(builder, false)
        NotifCompatLollipop.setCategory(builder, null)
        NotifCompatLollipop.setColor(builder, Notification.COLOR_DEFAULT)
        NotifCompatLollipop.setVisibility(builder, Notification.VISIBILITY_PRIVATE)
        NotifCompatLollipop.setPublicVersion(builder, null)
        NotifCompatLollipop.setSound(builder, notification.sound, notification.audioAttributes)
        if (sdk < Build.VERSION_CODES.P) {
            val personUris = ArrayList<String>(persons.size)
            val personIterator = persons.iterator()
            if (personIterator.hasNext()) {
                ActionCompat.checkElement(personIterator.next())
                throw NullPointerException()
            }
            // 合并并去重联系人
            val merged = ArraySet<String>(personUris.size + people.size)
            merged.addAll(personUris)
            merged.addAll(people)
            people = ArrayList(merged)
        }
        if (people.isNotEmpty()) {
            for (person in people) {
                NotifCompatLollipop.addPerson(builder, person)
            }
        }
        val builderExtras: Bundle?
        if (invisibleActions.size > 0) {
            builderExtras = Bundle()
            var carExtensions = builderExtras.getBundle("android.car.EXTENSIONS")
            if (carExtensions == null) {
                carExtensions = Bundle()
            }
            val carExtensionsCopy = Bundle(carExtensions)
            val invisibleBundle = Bundle()
            if (invisibleActions.size > 0) {
                ActionCompat.checkElement(invisibleActions[0])
                throw NullPointerException()
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle)
            carExtensionsCopy.putBundle("invisible_actions", invisibleBundle)
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensions)
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy)
        } else {
            builderExtras = null
        }
        builder.setExtras(builderExtras)
        NotifCompatNougat.setRemoteInputHistory(builder, null)
        // On Oreo and above with a non-empty channel id, sound, defaults, lights and vibration are
        // cleared, so alerting follows the channel's settings.
        if (sdk >= Build.VERSION_CODES.O) {
            NotifCompatOreo.setBadgeIconType(builder, Notification.BADGE_ICON_NONE)
            NotifCompatOreo.setSettingsText(builder, null)
            NotifCompatOreo.setShortcutId(builder, null)
            NotifCompatOreo.setTimeoutAfter(builder, 0L)
            NotifCompatOreo.setGroupAlertBehavior(builder, Notification.GROUP_ALERT_ALL)
            if (!TextUtils.isEmpty(CHANNEL_ID)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
            }
        }
        if (sdk >= Build.VERSION_CODES.P) {
            val personIterator = persons.iterator()
            if (personIterator.hasNext()) {
                ActionCompat.checkElement(personIterator.next())
                throw NullPointerException()
            }
        }
        if (sdk >= Build.VERSION_CODES.Q) {
            NotifCompatQ.setAllowSystemGeneratedContextualActions(builder, true)
            NotifCompatQ.setBubbleMetadata(builder, null)
        }
        val built = builder.build()
        // From API 34 the start is delegated to VpnCompat.startForegroundTyped; older releases use
        // the two-argument startForeground with NOTIF_ID.
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            VpnCompat.startForegroundTyped(this, built)
        } else {
            startForeground(NOTIF_ID, built)
        }
    }

    private fun ensureChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only when the lookup finds none, so a repeated onCreate does
            // not rebuild it.
            if (ChannelCompat.findChannel(nm) == null) {
                ChannelCompat.prepareChannel()
                val channel = ChannelCompat.newChannel()
                ChannelCompat.configureChannel(channel)
                nm.createNotificationChannel(channel)
            }
        }
    }

    /** 计算子网络地址：用于 addRoute（CIDR 基址归零） */
    private fun networkAddress(ip: String, prefix: Int): String? = try {
        // Only 4-byte (IPv4) addresses are handled; an IPv6 address gives null.
        val bytes = java.net.InetAddress.getByName(ip).address
        if (bytes.size != 4) null else {
            // Zero is special-cased because Kotlin masks an Int shift count to 5 bits, so -1 shl
            // 32 would stay -1 (all ones) instead of 0.
            val mask = if (prefix == 0) 0 else (-1 shl (32 - prefix))
            val out = ByteArray(4)
            for (i in 0 until 4) {
                out[i] = (bytes[i].toInt() and (mask shr (24 - i * 8) and 0xFF)).toByte()
            }
            java.net.InetAddress.getByAddress(out).hostAddress
        }
    } catch (_: Exception) { null }

    private fun closeTun() {
        // Close errors are ignored, so the field and lastError are reset even if close throws.
        try { vpnInterface?.close() } catch (_: Exception) {}
        vpnInterface = null
        lastError = ""
    }

    companion object {
        /**
         * onStartCommand compares only against ACTION_DISCONNECT; any other action connects.
         */
        const val ACTION_CONNECT = "ydzw.vpn.client.action.CONNECT"
        const val ACTION_DISCONNECT = "ydzw.vpn.client.action.DISCONNECT"
        /**
         * Used both for the Oreo builder and for the non-empty check before alert settings are
         * cleared.
         */
        private const val CHANNEL_ID = "ydzw_vpn_channel"
        private const val NOTIF_ID = 1314866262

        /** 最近一次建立 VPN 接口的错误信息 */
        @Volatile
        var lastError: String = ""
    }
}
