// Stand-in for the AndroidX NotificationCompat API 24 helper: hands on to Notification.Builder.
package notification

import android.app.Notification

object NotifCompatNougat {
    @JvmStatic fun setRemoteInputHistory(builder: Notification.Builder, history: Array<CharSequence>?) { builder.setRemoteInputHistory(history) }
}
