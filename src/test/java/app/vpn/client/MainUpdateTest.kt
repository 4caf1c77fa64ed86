/*
 * Tests the update dialog MainActivity shows when VpnController's update feed receives an
 * UpdateInfo, with a local MockWebServer as the download source. Each test instance builds a 100
 * 000-byte payload and its SHA-256 digest; a download must match the offered digest before the
 * activity passes the file to the package installer through a FileProvider URI. Downloads report
 * back on the main looper, so tests idle it until an activity start or a toast appears. Setup
 * resets the controller's feeds and teardown destroys the activity and stops the server.
 */
package app.vpn.client

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ydzw.vpn.client.core.UpdateInfo
import ydzw.vpn.client.core.VpnController
import ydzw.vpn.client.core.VpnStatus
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class MainUpdateTest {
    private val server = MockWebServer()
    private val apk = ByteArray(100_000) { (it % 251).toByte() }
    /**
     * Lowercase hex, two digits per byte, 64 characters, the form UpdateInfo.sha256 is compared
     * in.
     */
    private val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
    private lateinit var ctl: ActivityController<MainActivity>
    private lateinit var act: MainActivity

    @Before
    fun start() {
        server.start()
        VpnController._status.value = VpnStatus()
        VpnController._notice.value = emptyList()
        VpnController._update.value = null
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        act = ctl.get()
        shadowOf(act).clearNextStartedActivities() // the notification permission request
    }

    @After
    fun stop() {
        ctl.pause().stop().destroy()
        server.shutdown()
    }

    /** Offers the update and presses the dialog's main button. */
    private fun offer(url: String, sha256: String = sha): AlertDialog {
        // Posting the update makes the activity show a dialog titled with the version.
        VpnController._update.value = UpdateInfo(version = "9.9.9", url = url, sha256 = sha256)
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("发现新版本 v9.9.9", shadowOf(dlg).title.toString())
        dlg.mAlert.mButtonPositive.performClick()
        return dlg
    }

    private fun waitFor(cond: () -> Boolean) {
        repeat(400) { ShadowLooper.idleMainLooper(); if (cond()) return; Thread.sleep(25) }
        fail("timed out")
    }

    @Test
    fun download_reachesInstaller() {
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        offer(server.url("/app.apk").toString())
        var i: Intent? = null
        // Keeps the first started activity once one appears.
        waitFor { shadowOf(act).nextStartedActivity?.also { i = it } != null }
        assertEquals(Intent.ACTION_VIEW, i!!.action)
        assertEquals("application/vnd.android.package-archive", i!!.type)
        // The file is read back from cacheDir under the URI's last path segment, so the provider
        // URI has to name the cached file directly.
        assertEquals("ydzw.vpn.client.fileprovider", i!!.data!!.authority)
        assertTrue(i!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val file = File(act.cacheDir, i!!.data!!.lastPathSegment!!)
        assertArrayEquals(apk, file.readBytes())
        // Confirms that the download fetched the offered path.
        assertEquals("/app.apk", server.takeRequest().path)
    }

    @Test
    fun wrongSha256_and_http404_endInErrors() {
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        // 32 zero bytes in hex match no digest of this payload, so the download must end in an
        // error toast mentioning SHA-256, with no update.apk left in the cache.
        offer(server.url("/a.apk").toString(), sha256 = "00".repeat(32))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("SHA-256"))
        assertFalse(File(act.cacheDir, "update.apk").exists())

        // Cleared so that waitFor waits for the next toast, not the previous one.
        ShadowToast.reset()
        server.enqueue(MockResponse().setResponseCode(404))
        // The ydzw_notice preferences are cleared before the same version is offered a second
        // time.
        act.getSharedPreferences("ydzw_notice", 0).edit().clear().commit()
        offer(server.url("/b.apk").toString())
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"))
        // A failed download starts no installer.
        assertNull(shadowOf(act).nextStartedActivity)
    }

    @Test
    fun forcedUpdate_hasNoCancelAndComesBack() {
        // A forced update hides the cancel button, and a second MainActivity shows a new dialog
        // for it because the feed still holds the update.
        VpnController._update.value = UpdateInfo(version = "9.9.9", url = "", force = true)
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.GONE, dlg.mAlert.mButtonNegative.visibility)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNotSame(dlg, ShadowDialog.getLatestDialog())
        assertEquals("发现新版本 v9.9.9", shadowOf(ShadowDialog.getLatestDialog()).title.toString())
        // The extra activity is destroyed so its observers leave the shared controller.
        again.pause().stop().destroy()
    }

    @Test
    fun noUrl_onlyInforms() {
        // With no URL the main button is only an acknowledgement: pressing it opens no further
        // dialog and sends no request.
        val dlg = offer("")
        assertEquals("确定", dlg.mAlert.mButtonPositive.text.toString())
        ShadowLooper.idleMainLooper()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(0, server.requestCount)
    }
}
