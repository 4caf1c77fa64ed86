/*
 * Launches the app the way a launcher would: it asks the package manager for MAIN/LAUNCHER
 * activities limited to this package and builds the one match with that same intent. After idling,
 * it gathers the text of every visible view depth-first and prints it. It then measures, lays out
 * and draws the decor view at a fixed 720 by 1600 into a bitmap, using native graphics. The test
 * passes as long as some text was found.
 */
package app.vpn.client.host

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Host part: starts the app as Android's launcher would. It resolves the activity the manifest
 * marks MAIN/LAUNCHER, starts it through Robolectric, prints the text of the visible views and
 * saves a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunShadow::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(context.packageName)
        // single() throws unless exactly one activity answers the launch intent.
        val info = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        // The intent gets the resolved class name, so the activity starts with the launcher intent
        // itself.
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<android.app.Activity>,
            launch.setClassName(info.packageName, info.name)).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collect(root, texts)
        println("=== ${info.name} (${context.packageName})")
        texts.forEach { println(it) }
        val shot = Bitmap.createBitmap(720, 1600, Bitmap.Config.ARGB_8888)
        // Explicit measure and layout give the picture the bitmap's exact size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1600)
        root.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(texts.isNotEmpty())
    }

    private fun collect(v: View, out: MutableList<String>) {
        // A view that is not VISIBLE is skipped together with everything inside it.
        if (v.visibility != View.VISIBLE) return
        // Blank texts are skipped.
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }
}
