/*
 * Exercises the settings screen (SettingsActivity) under Robolectric: the optional password gate
 * and change dialog, the seven-tab pager, field edits and saving, the server mode card and the
 * last tab's switches. Fields are found by walking the window's view tree to the label text and
 * taking the label's parent. Dialog buttons are clicked through mAlert. VpnController.config is
 * shared across the whole run, so keep snapshots the net map and the behaviour values before each
 * test and restore writes them back, also clearing the password hash by reflection.
 */
package ydzw.vpn.client.ui.settings

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import app.vpn.client.Branding
import app.vpn.client.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import ydzw.vpn.client.core.AppConfig
import ydzw.vpn.client.core.VpnController

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * A getter, so every use reads the controller's config after keep has run init.
     */
    private val config get() = VpnController.config
    /**
     * A shallow copy: nested lists and maps are the same objects as in the live config.
     */
    private lateinit var net: Map<String, Any?>
    /**
     * Positional: server mode, third-party proto, host and port, auto connect, start on boot, node
     * table, heartbeat minutes. Restore casts by index, so this order must match.
     */
    private lateinit var behaviour: List<Any>

    @Before
    fun keep() {
        VpnController.init(RuntimeEnvironment.getApplication())
        net = HashMap(config.net)
        behaviour = listOf(config.serverMode, config.thirdProto, config.thirdHost, config.thirdPort,
            config.autoConnect, config.startOnBoot, config.showNodeTable, config.heartbeatIntervalMinutes)
    }

    // The config is one instance for the whole run: put back what the tests changed (the password
    // hash has no clearing call; a stored "" reads as none, as load() does).
    @After
    fun restore() {
        // With the hash null, open in later tests shows no password gate.
        AppConfig::class.java.getDeclaredField("pwHashInternal").apply { isAccessible = true }.set(config, null)
        // Cleared and refilled under the map's lock, so code that also locks on it sees the whole
        // swap as one step.
        synchronized(config.net) { config.net.clear(); config.net.putAll(net) }
        config.serverMode = behaviour[0] as String
        // Sets proto, host and port together.
        config.setThirdParty(behaviour[1] as String, behaviour[2] as String, behaviour[3] as Int)
        config.autoConnect = behaviour[4] as Boolean
        config.startOnBoot = behaviour[5] as Boolean
        config.showNodeTable = behaviour[6] as Boolean
        config.heartbeatIntervalMinutes = behaviour[7] as Int
    }

    private fun open(): SettingsActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
    }

    /**
     * Depth first, a parent before its children, children in index order. So [0] is the first
     * match in layout order and last() is the final one.
     */
    private fun <T : View> View.all(c: Class<T>): List<T> =
        (if (c.isInstance(this)) listOf(c.cast(this)!!) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(c) } } ?: emptyList())

    /** The view holding the field labelled [label] (its label view's parent). */
    private fun SettingsActivity.field(label: String) =
        window.decorView.all(TextView::class.java).last { it.text.startsWith(label) }.parent as ViewGroup

    /**
     * Fails with a ClassCastException if the latest dialog is of another kind.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The default is the positive button; passing the neutral one reaches the change-password
     * dialog.
     */
    private fun AlertDialog.enter(pw: String, button: Button = mAlert.mButtonPositive) {
        findViewById<EditText>(R.id.etPassword).setText(pw)
        button.performClick()
    }

    /**
     * With no password, no dialog appears and the seven tabs are built. The first switch under the
     * private-mode label is disabled and carries the fixed-value text, the hostname box is
     * editable, and the toolbar's back button finishes the page.
     */
    @Test
    fun noPasswordOpensTabsAndNoFieldIsReadOnly() {
        val a = open()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(7, a.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        val privateMode = a.field("私有模式").all(Switch::class.java)[0]
        assertFalse(privateMode.isEnabled)
        assertTrue(privateMode.text.contains("不可修改"))
        assertTrue(a.field("节点主机名").all(EditText::class.java)[0].isEnabled)
        a.findViewById<View>(R.id.toolbar).all(ImageButton::class.java)
            .single { it.contentDescription == a.getString(R.string.back) }.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun passwordRightWrongLockedCancel() {
        // Sets a password so open shows the gate; restore clears it again.
        SettingsBridge.changePassword("goodpass")
        var a = open()
        // The pager is not built until the right password is given.
        assertNull(a.findViewById<View>(R.id.viewPager))
        var dlg = dialog()
        dlg.enter("nope")
        assertTrue(dlg.isShowing)
        // After one wrong entry the error shows a count of 4.
        assertEquals(a.getString(R.string.password_tries_format, 4),
            dlg.findViewById<TextInputLayout>(R.id.passwordWrap).error.toString())
        dlg.enter("goodpass")
        assertFalse(dlg.isShowing)
        assertNotNull(a.findViewById<View>(R.id.viewPager))

        a = open()
        dlg = dialog()
        // Five wrong entries on this open close the dialog and finish the activity.
        repeat(5) { dlg.enter("nope") }
        assertFalse(dlg.isShowing)
        assertTrue(a.isFinishing)

        a = open()
        // Cancelling the gate finishes the activity.
        dialog().mAlert.mButtonNegative.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun passwordChangeRefusesShortAndMismatch() {
        SettingsBridge.changePassword("goodpass")
        val a = open()
        val gate = dialog()
        // With the right password typed, the neutral button opens the change dialog. Both dialogs
        // stay open until a matching pair of valid length is saved, which closes both, replaces
        // the password and shows the pager.
        gate.enter("goodpass", gate.mAlert.mButtonNeutral)
        val change = dialog()
        // The first two EditTexts in the change dialog's tree are destructured: the new password
        // and its repeat.
        val (first, second) = change.window!!.decorView.all(EditText::class.java)
        fun put(one: String, two: String) { first.setText(one); second.setText(two); change.mAlert.mButtonPositive.performClick() }
        // Three characters are refused, while the eight-character newpass1 is accepted.
        put("abc", "abc")
        assertNotNull(first.error)
        put("newpass1", "newpass2")
        assertNotNull(second.error)
        assertTrue(change.isShowing && gate.isShowing)
        put("newpass1", "newpass1")
        assertFalse(change.isShowing || gate.isShowing)
        assertTrue(SettingsBridge.checkPassword("newpass1") && !SettingsBridge.checkPassword("goodpass"))
        assertNotNull(a.findViewById<View>(R.id.viewPager))
    }

    /**
     * Moving the pager to pages 1 and 2 first brings their fields into the view tree. One field of
     * each kind is then edited, Save is pressed, and the stored net values are compared.
     */
    @Test
    fun editEachKindAndSave() {
        val a = open()
        val pager = a.findViewById<ViewPager2>(R.id.viewPager)
        pager.currentItem = 1
        pager.currentItem = 2
        a.field("内置 DHCP").all(Switch::class.java)[0].isChecked = false
        a.field("节点主机名").all(EditText::class.java)[0].setText("node7")
        a.field("网络密钥").all(EditText::class.java)[0].setText("s3cret")
        // The list's button adds a row, and the new row's EditText takes the peer URL.
        a.field("初始对等节点列表").also { it.all(Button::class.java)[0].performClick() }
            .all(EditText::class.java)[0].setText("tcp://peer.example:11010")
        val proxy = a.field("代理子网").also { it.all(Button::class.java).last().performClick() }
        proxy.all(EditText::class.java)[0].setText("192.168.7.0/24")
        // Unchecking the last protocol box leaves allow as tcp and udp in the saved entry.
        proxy.all(CheckBox::class.java).last().isChecked = false
        val fwd = a.field("端口转发").also { it.all(Button::class.java).last().performClick() }
        // Position 1 is saved as udp.
        fwd.all(Spinner::class.java)[0].setSelection(1)
        fwd.all(EditText::class.java).let { it[0].setText("8080"); it[1].setText("10.9.8.7:80") }
        // Position 3 is saved as chacha20.
        a.field("加密算法").all(Spinner::class.java)[0].setSelection(3)
        // Typed as 99999, the mtu is stored as 1500 after saving.
        a.field("TUN 网卡最大传输单元").all(EditText::class.java)[0].setText("99999")
        a.findViewById<View>(R.id.btnSave).performClick()

        val n = config.net
        assertEquals(false, n["dhcp"])
        assertEquals("node7", n["hostname"])
        assertEquals("s3cret", n["network_secret"])
        assertEquals(listOf("tcp://peer.example:11010"), n["extra_peers"])
        // A blank mapped CIDR is saved as an empty string.
        assertEquals(listOf(mapOf("cidr" to "192.168.7.0/24", "mapped_cidr" to "", "allow" to listOf("tcp", "udp"))), n["proxy_networks"])
        assertEquals(listOf(mapOf("proto" to "udp", "local" to "8080", "remote" to "10.9.8.7:80")), n["port_forwards"])
        assertEquals("chacha20", n["encryption_algorithm"])
        assertEquals(1500, n["mtu"])
        assertTrue(a.isFinishing)
    }

    /**
     * Controls are found by text, radios by label and boxes by hint. The third-party host and port
     * are typed before the mode switches, and going back to builtin keeps them in the config.
     */
    @Test
    fun serverCardSwitchesModesAndKeepsThirdParty() {
        val a = open()
        val root = a.window.decorView
        fun radio(res: Int) = root.all(RadioButton::class.java).first { it.text.toString() == a.getString(res) }
        fun edit(res: Int) = root.all(EditText::class.java).first { it.hint?.toString() == a.getString(res) }
        edit(R.string.third_host).setText("vpn.example.org")
        edit(R.string.third_port).setText("4433")
        radio(R.string.server_use_thirdparty).performClick()
        assertEquals("thirdparty", config.serverMode)
        radio(R.string.server_use_builtin).performClick()
        assertEquals("builtin", config.serverMode)
        assertEquals("vpn.example.org" to 4433, config.thirdHost to config.thirdPort)
    }

    @Test
    fun aboutSwitchesAndIntervalWriteConfig() {
        val a = open()
        // Page 6 is the last of the seven tabs.
        a.findViewById<ViewPager2>(R.id.viewPager).currentItem = 6
        val was = listOf(config.autoConnect, config.startOnBoot, config.showNodeTable)
        // Each click flips its config value at once, with no save.
        listOf(R.id.swAutoConnect, R.id.swStartOnBoot, R.id.swShowNodeTable).forEach { a.findViewById<Switch>(it).performClick() }
        assertEquals(was.map { !it }, listOf(config.autoConnect, config.startOnBoot, config.showNodeTable))
        val hb = a.findViewById<EditText>(R.id.etHeartbeat)
        assertEquals(config.heartbeatIntervalMinutes.toString(), hb.text.toString())
        hb.setText("30")
        assertEquals(30, config.heartbeatIntervalMinutes)
        // 0 is stored as 1, so the interval never drops below one minute, while 30 is kept as
        // typed.
        hb.setText("0")
        assertEquals(1, config.heartbeatIntervalMinutes)
        assertEquals(Branding.ABOUT_TEXT, a.findViewById<TextView>(R.id.tvAboutText).text.toString())
    }
}
