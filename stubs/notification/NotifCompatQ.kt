// Stand-in for the AndroidX NotificationCompat API 29 helper: hands on to Notification.Builder.
package notification

import android.app.Notification

object NotifCompatQ {
    @JvmStatic fun setAllowSystemGeneratedContextualActions(builder: Notification.Builder, allowed: Boolean) { builder.setAllowSystemGeneratedContextualActions(allowed) }
    @JvmStatic fun setBubbleMetadata(builder: Notification.Builder, data: Notification.BubbleMetadata?) { builder.setBubbleMetadata(data) }
}
