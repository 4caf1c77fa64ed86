// Stand-in for the AndroidX NotificationCompat API 21 helper: hands on to Notification.Builder.
package notification

import android.app.Notification
import android.media.AudioAttributes
import android.net.Uri

object NotifCompatLollipop {
    @JvmStatic fun setCategory(builder: Notification.Builder, category: String?) { builder.setCategory(category) }
    @JvmStatic fun setColor(builder: Notification.Builder, color: Int) { builder.setColor(color) }
    @JvmStatic fun setVisibility(builder: Notification.Builder, visibility: Int) { builder.setVisibility(visibility) }
    @JvmStatic fun setPublicVersion(builder: Notification.Builder, publicVersion: Notification?) { builder.setPublicVersion(publicVersion) }
    @JvmStatic fun setSound(builder: Notification.Builder, sound: Uri?, attributes: AudioAttributes?) { builder.setSound(sound, attributes) }
    @Suppress("DEPRECATION")
    @JvmStatic fun addPerson(builder: Notification.Builder, uri: String) { builder.addPerson(uri) }
}
