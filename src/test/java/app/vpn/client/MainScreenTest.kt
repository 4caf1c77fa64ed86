/*
 * Drives MainActivity under Robolectric against the shared VpnController singleton: each test
 * pushes values into the controller's LiveData feeds and checks how the bound views, dialogs,
 * toasts and started activities or services respond. The controller outlives each activity, so
 * start resets its status, notice and update feeds and refreshes licence info before building the
 * activity, and end tears the activity down so its observers leave the controller. Two private
 * feeds are reached by reflection. The licence is never activated, so every connect attempt in
 * these tests ends in LOCKED.
 */
package app.vpn.client

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import ydzw.vpn.client.core.*
import ydzw.vpn.client.databinding.ActivityMainBinding
import ydzw.vpn.client.ui.ConfigActivity
import ydzw.vpn.client.ui.settings.SettingsActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var ctl: ActivityController<MainActivity>
    private lateinit var act: MainActivity
    private lateinit var b: ActivityMainBinding

    @Before
    fun start() {
        // The controller must be initialised with the application before any of its feeds are set.
        VpnController.init(RuntimeEnvironment.getApplication())
        VpnController._status.value = VpnStatus()
        VpnController._notice.value = emptyList()
        VpnController._update.value = null
        VpnController.refreshLicenseInfo()
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        act = ctl.get()
        shadowOf(act).clearNextStartedActivities() // the notification permission request
        // Binds to the view the activity already inflated, the first child of the content frame,
        // so b sees the same views the activity updates.
        b = ActivityMainBinding.bind(act.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        // Runs posted work so the activity's observers have delivered the reset values before a
        // test starts.
        ShadowLooper.idleMainLooper()
    }

    @After
    fun end() { ctl.pause().stop().destroy() } // observers of the shared controller go with it

    /**
     * Depth-first search for the first view of class c; the activation dialog's EditText is found
     * this way rather than by id.
     */
    private fun <T : View> find(v: View, c: Class<T>): T? = if (c.isInstance(v)) c.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }

    /**
     * The most recently shown dialog, or null when none has been shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun waitFor(cond: () -> Boolean) {
        // Up to 400 rounds of 25 ms, about ten seconds, idling the main looper each round so
        // results posted from background work get delivered; fails if cond never holds.
        repeat(400) { ShadowLooper.idleMainLooper(); if (cond()) return; Thread.sleep(25) }
        fail("timed out")
    }

    @Test
    fun unactivatedScreen() {
        // With no licence the badge shows the unactivated text and the activate button, and the
        // action button is hidden.
        assertEquals("● 未激活", b.tvBadge.text.toString())
        assertEquals(View.VISIBLE, b.btnActivate.visibility)
        assertEquals(View.GONE, b.btnAction.visibility)
        assertEquals("点击下方按钮建立安全连接", b.tvSubtitle.text.toString())
        assertEquals("服务器：内置服务器 | v1.3.0", b.tvServerInfo.text.toString())
    }

    @Test
    fun activation_emptyKeyDoesNothing_refusalShown() {
        // Confirming the activation dialog with nothing typed produces no toast.
        b.btnActivate.performClick()
        dialog()!!.mAlert.mButtonPositive.performClick()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowToast.getLatestToast())

        b.btnActivate.performClick()
        val dlg = dialog()!!
        // A key padded with spaces is entered; the reply comes back asynchronously and only has to
        // be a non-empty toast other than the success text.
        find(dlg.window!!.decorView, EditText::class.java)!!.setText("  ABCD-EFGH-1234  ")
        dlg.mAlert.mButtonPositive.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        val msg = ShadowToast.getTextOfLatestToast()
        assertTrue(msg.isNotEmpty() && msg != "激活成功")
    }

    @Test
    fun licencePage_andSevenTapsOpenSettings() {
        b.tvConfig.performClick()
        assertEquals(ConfigActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // Six taps on the server line start nothing; the seventh opens SettingsActivity.
        repeat(6) { b.tvServerInfo.performClick() }
        assertNull(shadowOf(act).nextStartedActivity)
        b.tvServerInfo.performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun gameMode_savesAndAsksToReconnectWhileConnected() {
        val before = b.swGameMode.isChecked
        // While disconnected a toggle is saved at once, both to the net JSON in the
        // ydzw_app_config preferences and to the controller's config, with no dialog.
        b.swGameMode.performClick()
        val prefs = appContext.getSharedPreferences("ydzw_app_config", 0).getString("net_json", "")!!
        assertTrue(prefs.contains("\"enable_udp_broadcast_relay\":${!before}"))
        assertEquals(!before, VpnController.config.net["enable_udp_broadcast_relay"])
        assertNull(dialog())

        // Once the status is CONNECTED, the same toggle asks to reconnect instead.
        VpnController._status.value = VpnStatus(state = VpnState.CONNECTED)
        b.swGameMode.performClick()
        val dlg = dialog()!!
        assertEquals("重新连接", shadowOf(dlg).title.toString())
        dlg.mAlert.mButtonPositive.performClick()
        // Advances the main looper 1.3 s so the delayed reconnect runs.
        shadowOf(act.mainLooper).idleFor(Duration.ofMillis(1300))
        // The delayed reconnect runs connect(), which the unlicensed client answers with LOCKED.
        assertEquals(VpnState.LOCKED, VpnController.status.value!!.state)
    }

    @Test
    fun actionButton_andPermissionRequests() {
        // The notification permission was requested while the activity was set up.
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(act).lastRequestedPermission.requestedPermissions)
        val app = act.application
        VpnController._status.value = VpnStatus(state = VpnState.CONNECTED)
        // While connected, the action button starts the service with ACTION_DISCONNECT.
        b.btnAction.performClick()
        assertEquals(EasytierVpnService.ACTION_DISCONNECT, shadowOf(app).nextStartedService.action)
        VpnController._status.value = VpnStatus()
        b.btnAction.performClick()
        assertEquals(VpnState.LOCKED, VpnController.status.value!!.state) // the licence refuses

        // Behind the check: the controller asks for VPN consent; the answer is forwarded to it.
        val consent = Intent("consent")
        // A non-null prepare result means consent is still needed, and this intent is the one the
        // activity launches for it.
        ShadowVpnService.setPrepareResult(consent)
        @Suppress("UNCHECKED_CAST")
        val ask = VpnController::class.java.getDeclaredField("_needVpnPermission")
            .apply { isAccessible = true }.get(VpnController) as MutableLiveData<Boolean>
        // Raising the private _needVpnPermission feed makes the activity start the consent intent
        // for a result; receiveResult then answers that request.
        ask.value = true
        shadowOf(act).receiveResult(consent, Activity.RESULT_OK, null)
        assertEquals(EasytierVpnService.ACTION_CONNECT, shadowOf(app).nextStartedService.action)
        // The flag is raised again so a second consent request exists for the cancelled answer.
        ask.value = true
        shadowOf(act).receiveResult(consent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals("VPN 权限被拒绝，未建立连接", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nodeTable_fillsRows() {
        // showNodeTable lives on the shared controller's config, so it is set back to false at the
        // end of the test to keep it from reaching other tests.
        VpnController.config.showNodeTable = true
        VpnController._status.value = VpnStatus(
            state = VpnState.CONNECTED, peerCount = 2, peers = listOf(
                PeerInfo(ipv4 = "10.1.0.2", hostname = "peer", route = "p2p"),
                PeerInfo(ipv4 = "10.1.0.1", hostname = "me", route = "中继", isLocal = true)))
        // Lets the list lay out its rows before they are read.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, b.peersCard.visibility)
        assertEquals("连接状态 · 2 个对端节点", b.tvPeerTitle.text.toString())
        assertEquals(View.GONE, b.tvEmpty.visibility)
        val rv = b.rvPeers
        // One row per peer in the given order: row 0 is the p2p peer, row 1 the local one.
        assertEquals(2, rv.childCount)
        fun cell(row: Int, id: Int) = rv.getChildAt(row).findViewById<TextView>(id)
        // The route colour follows the route value: blue for p2p and orange for the other; the
        // local peer's host name gets a suffix and the muted colour.
        assertEquals(act.getColor(R.color.blue), cell(0, R.id.tvPeerRoute).currentTextColor)
        assertEquals("me（本机）", cell(1, R.id.tvPeerHost).text.toString())
        assertEquals(act.getColor(R.color.orange), cell(1, R.id.tvPeerRoute).currentTextColor)
        assertEquals(act.getColor(R.color.muted), cell(1, R.id.tvPeerHost).currentTextColor)
        VpnController.config.showNodeTable = false
    }

    @Test
    fun locked_showsWebsiteLink() {
        // A LOCKED status shows the website link, and a click opens it with ACTION_VIEW.
        VpnController._status.value = VpnStatus(state = VpnState.LOCKED)
        assertEquals(View.VISIBLE, b.tvWebsiteLink.visibility)
        b.tvWebsiteLink.performClick()
        val i = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("https://www.vpn-client.example", i.dataString)
    }

    @Test
    fun notice_shownOncePerTitle() {
        // The dialog message is the notice's third field, a blank line, then its body.
        VpnController._notice.value = listOf(NoticeInfo("维护通知", "今晚维护", "2026-12-01"))
        val dlg = dialog()!!
        assertEquals("维护通知", shadowOf(dlg).title.toString())
        assertEquals("2026-12-01\n\n今晚维护", dlg.mAlert.mMessage.toString())
        dlg.mAlert.mButtonPositive.performClick()
        // A second notice with a title already shown opens no dialog, so only one has been shown
        // in all.
        VpnController._notice.value = listOf(NoticeInfo("维护通知", "again"))
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // A notice built from a title alone shows that title as its message.
        VpnController._notice.value = listOf(NoticeInfo("新功能"))
        assertEquals("新功能", dialog()!!.mAlert.mMessage.toString())
    }

    @Test
    fun expiry_remindsOnceWithinAWeek() {
        @Suppress("UNCHECKED_CAST") // the licence itself stays unpassed: only the screen's feed is set
        val feed = VpnController::class.java.getDeclaredField("_licenseInfo")
            .apply { isAccessible = true }.get(VpnController) as MutableLiveData<LicenseInfo>
        // Eight days remaining shows nothing and three days shows the reminder; the later two-day
        // value shows no second one.
        feed.value = LicenseInfo(LicenseState.ACTIVE, 8, true)
        assertNull(dialog())
        feed.value = LicenseInfo(LicenseState.ACTIVE, 3, true)
        assertEquals("授权即将到期", shadowOf(dialog()!!).title.toString())
        assertTrue(dialog()!!.mAlert.mMessage.contains("3 天"))
        feed.value = LicenseInfo(LicenseState.ACTIVE, 2, true)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
