// Stand-in for the AndroidX NotificationCompat API 23 helper: hands on to Notification.Builder.
package notification

import android.app.Notification
import android.graphics.Bitmap

object NotifCompatMarshmallow {
    @JvmStatic fun setLargeIcon(builder: Notification.Builder, icon: Bitmap?) { builder.setLargeIcon(icon) }
}
