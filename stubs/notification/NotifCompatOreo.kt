// Stand-in for the AndroidX NotificationCompat API 26 helper: a channel-bound Notification.Builder
// and the builder settings that came with channels.
package notification

import android.app.Notification
import android.content.Context

object NotifCompatOreo {
    @JvmStatic fun createBuilder(context: Context, channelId: String): Notification.Builder = Notification.Builder(context, channelId)
    @JvmStatic fun setBadgeIconType(builder: Notification.Builder, type: Int) { builder.setBadgeIconType(type) }
    @JvmStatic fun setSettingsText(builder: Notification.Builder, text: CharSequence?) { builder.setSettingsText(text) }
    @JvmStatic fun setShortcutId(builder: Notification.Builder, id: String?) { builder.setShortcutId(id) }
    @JvmStatic fun setTimeoutAfter(builder: Notification.Builder, durationMs: Long) { builder.setTimeoutAfter(durationMs) }
    @JvmStatic fun setGroupAlertBehavior(builder: Notification.Builder, behavior: Int) { builder.setGroupAlertBehavior(behavior) }
}
