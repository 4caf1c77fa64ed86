// Stand-in for the AndroidX NotificationCompat API 20 helper: hands on to Notification.Builder.
package notification

import android.app.Notification

object NotifCompatKitkatWatch {
    @JvmStatic fun setLocalOnly(builder: Notification.Builder, localOnly: Boolean) { builder.setLocalOnly(localOnly) }
    @JvmStatic fun setGroup(builder: Notification.Builder, group: String?) { builder.setGroup(group) }
    @JvmStatic fun setSortKey(builder: Notification.Builder, sortKey: String?) { builder.setSortKey(sortKey) }
    @JvmStatic fun setGroupSummary(builder: Notification.Builder, summary: Boolean) { builder.setGroupSummary(summary) }
}
