/*
 * Drives the licence page (ConfigActivity) under Robolectric with the licence never activated. A
 * saved key is planted by reflection, then the detail text, key masking, copy, unbind, activate,
 * back and check buttons are checked through toasts, dialogs and the clipboard. The controller's
 * licence outlives each test, so the teardown clears the planted key. Background work is awaited
 * with waitFor, which runs the main looper between checks.
 */
package ydzw.vpn.client.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.vpn.client.Branding
import androidx.appcompat.app.AlertDialog
import app.vpn.client.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ydzw.vpn.client.core.LicenseManager
import ydzw.vpn.client.core.LicenseState
import ydzw.vpn.client.core.VpnController
import ydzw.vpn.client.core.VpnState
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigScreenTest {
    /**
     * Twelve characters. Masked, it shows its first four and last four with four asterisks
     * between, as in ABCD****WXYZ.
     */
    private val key = "ABCD1234WXYZ"

    /** Starts the page by its intent, the licence holding [stored] as its saved key (never activated). */
    private fun open(stored: String = ""): ConfigActivity {
        val app = RuntimeEnvironment.getApplication()
        // The key is planted after init and before the activity is built, so the page already
        // finds it when it first fills the detail.
        VpnController.init(app)
        storeKey(stored)
        return Robolectric.buildActivity(ConfigActivity::class.java, Intent(app, ConfigActivity::class.java)).setup().get()
    }

    // The licence's key has a private setter (load() fills it from storage); state stays UNACTIVATED.
    private fun storeKey(k: String) = LicenseManager::class.java.getDeclaredField("licenseKey")
        .apply { isAccessible = true }.set(VpnController.license, k)

    /**
     * Clears the planted key after each test, so later tests that share the licence start with no
     * key.
     */
    @After
    fun clearKey() = storeKey("")

    private fun ConfigActivity.detail() = findViewById<TextView>(R.id.tvLicDetail).text.toString()
    private fun ConfigActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Sleeps 20 ms, then runs pending main-looper tasks, for up to 20 s of real time.
        while (!cond() && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        // Checks the condition once more, so a timeout fails the test.
        assertTrue(cond())
    }

    /**
     * With no key, each licence field in the detail reads as a dash, while the device code and
     * network name come from the controller. The status shows the unactivated text in the muted
     * colour.
     */
    @Test
    fun unactivatedDetails() {
        val a = open()
        val status = a.findViewById<TextView>(R.id.tvLicStatus)
        assertEquals("未激活", status.text.toString())
        assertEquals(a.getColor(R.color.muted), status.currentTextColor)
        val d = a.detail()
        assertTrue(d.contains("：" + VpnController.license.deviceCode + "\n"))
        assertTrue(d.contains("网络名称：" + VpnController.config.net["network_name"] + "\n"))
        // The plan line comes first and the key line last.
        assertTrue(d.startsWith(a.getString(R.string.plan) + "：—"))
        assertTrue(d.contains(a.getString(R.string.expires) + "：—\n") && d.contains("网络批次：—\n"))
        assertTrue(d.endsWith(a.getString(R.string.license_key) + "：—"))
        assertEquals(Branding.CONFIG_ABOUT_TEXT, a.findViewById<TextView>(R.id.tvAboutText).text.toString())
    }

    /**
     * The stored key is shown masked. The show button reveals it and then reads as hide, and a
     * second press masks it again. Copy puts the full key, not the masked one, on the clipboard.
     */
    @Test
    fun storedKeyShowHideAndCopy() {
        val a = open(key)
        assertTrue(a.detail().endsWith("：ABCD****WXYZ"))
        a.click(R.id.btnLicShow)
        assertTrue(a.detail().endsWith("：$key"))
        assertEquals(a.getString(R.string.btn_hide_key), a.findViewById<TextView>(R.id.btnLicShow).text.toString())
        a.click(R.id.btnLicShow)
        assertTrue(a.detail().endsWith("：ABCD****WXYZ"))
        a.click(R.id.btnLicCopy)
        val cm = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(key, cm.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(a.getString(R.string.tip_copy_ok), ShadowToast.getTextOfLatestToast())
    }

    /**
     * With no key, copy and unbind both give the no-key toast. Copy leaves the clipboard empty and
     * unbind opens no dialog.
     */
    @Test
    fun noKeyTipsEmptyActivateAndBack() {
        val a = open()
        a.click(R.id.btnLicCopy)
        assertEquals(a.getString(R.string.tip_no_key), ShadowToast.getTextOfLatestToast())
        assertFalse((a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).hasPrimaryClip())
        // Clears the recorded toasts so the next check sees only what unbind shows.
        ShadowToast.reset()
        a.click(R.id.btnLicUnbind)
        assertEquals(a.getString(R.string.tip_no_key), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        ShadowToast.reset()

        // Confirming the activate dialog without typing a key closes it with no toast and leaves
        // the licence unactivated.
        a.click(R.id.btnLicActivate)
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        dlg.mAlert.mButtonPositive.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dlg.isShowing)
        assertNull(ShadowToast.getLatestToast())
        assertEquals(LicenseState.UNACTIVATED, VpnController.license.state)

        a.click(R.id.btnBack)
        assertTrue(a.isFinishing)
    }

    /**
     * Unbind asks first. When confirmed and refused, it shows the failure toast, keeps the key and
     * its masked detail, and still moves the connection into STOPPING.
     */
    @Test
    fun unbindAsksThenRefusalKeepsKeyAndDisconnects() {
        val a = open(key)
        a.click(R.id.btnLicUnbind)
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.tip_unbind_confirm), dlg.mAlert.mMessage.toString())
        dlg.mAlert.mButtonPositive.performClick()
        // The failure toast comes only after background work, so it is awaited.
        waitFor { ShadowToast.getLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.tip_unbind_fail) + "："))
        assertEquals(key, VpnController.license.licenseKey)
        assertTrue(a.detail().endsWith("：ABCD****WXYZ"))
        assertEquals(VpnState.STOPPING, VpnController.status.value!!.state)
    }

    /**
     * Counts licenseInfo updates through a forever observer and waits for one more after the check
     * click. The observer is removed before the looper runs another 1.2 s, and the status still
     * reads as unactivated.
     */
    @Test
    fun checkRunsHeartbeat() {
        val a = open()
        var infos = 0
        val count = androidx.lifecycle.Observer<Any?> { infos++ }
        VpnController.licenseInfo.observeForever(count)
        // observeForever delivers any current value at once, so the baseline is read after
        // registering.
        val before = infos
        a.click(R.id.btnLicCheck)
        assertEquals("已发起授权检查，稍后刷新", ShadowToast.getTextOfLatestToast())
        waitFor { infos > before }
        VpnController.licenseInfo.removeObserver(count)
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        assertEquals("未激活", a.findViewById<TextView>(R.id.tvLicStatus).text.toString())
    }
}
