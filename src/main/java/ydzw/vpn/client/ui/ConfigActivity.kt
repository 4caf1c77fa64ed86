/*
 * Shows and manages the device's license on a settings screen, plus static about text. onCreate
 * wires six buttons to ConfigClickListener instances with indexes 0–5, and the companion's static
 * entry points carry out each action on the given activity. Every action ends in refreshLicense,
 * which rebuilds the status and detail text from the LicenseManager taken from VpnController.
 * Network work for unbind runs on a worker thread and activation reports through a callback;
 * results return to the UI thread through mainHandler or runOnUiThread as a ConfigRunnable, with
 * code 0 for unbind and 1 for activation.
 */
package ydzw.vpn.client.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

import app.vpn.client.Branding
import app.vpn.client.DialogOkListener
import app.vpn.client.R
import ydzw.vpn.client.core.LicenseManager
import ydzw.vpn.client.core.LicenseState
import ydzw.vpn.client.core.VpnController
import ydzw.vpn.client.databinding.ActivityConfigBinding

/**
 * 配置页面
 * - 授权码区域：激活 / 心跳检查 / 复制 / 显隐 / 解绑
 * - 关于：展示
 */
class ConfigActivity : AppCompatActivity() {

    private lateinit var binding: ActivityConfigBinding
    /**
     * Null until onCreate copies it from VpnController; while null, refreshLicense returns early
     * and the license views stay as inflated.
     */
    private var license: LicenseManager? = null
    /**
     * Screen-local toggle read by refreshLicense; false means the key is shown through maskKey.
     */
    private var keyVisible = false
    /**
     * Bound to the main looper, so delayed refreshes and unbind results posted here run on the UI
     * thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before VpnController.license is read below, so the controller is set up before its
        // license is taken.
        VpnController.init(applicationContext)

        binding = ActivityConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        license = VpnController.license

        binding.btnBack.setOnClickListener(ConfigClickListener(this, 0))

        // 激活
        binding.btnLicActivate.setOnClickListener(ConfigClickListener(this, 1))

        // 授权检查
        binding.btnLicCheck.setOnClickListener(ConfigClickListener(this, 2))

        // 解绑
        binding.btnLicUnbind.setOnClickListener(ConfigClickListener(this, 3))

        // 复制
        binding.btnLicCopy.setOnClickListener(ConfigClickListener(this, 4))

        // 显/隐
        binding.btnLicShow.setOnClickListener(ConfigClickListener(this, 5))

        // 关于
        binding.tvAboutText.text = Branding.CONFIG_ABOUT_TEXT

        // Fills the license area once at startup; later refreshes come from the button actions and
        // result runnables.
        refreshLicense()
    }

    // ──────────────────────── 刷新授权 UI ────────────────────────
    fun refreshLicense() {
        val lic = license ?: return
        val st = lic.state
        val name = st.text()

        // ACTIVE is green, GRACE and ACTIVATING are orange, UNACTIVATED and NETWORK_ERROR are
        // muted, and any other state falls through to red.
        val colorRes = when (st) {
            LicenseState.ACTIVE       -> R.color.green_dark
            LicenseState.GRACE,
            LicenseState.ACTIVATING   -> R.color.orange
            LicenseState.UNACTIVATED,
            LicenseState.NETWORK_ERROR -> R.color.muted
            else -> R.color.red_dark
        }
        val color = ContextCompat.getColor(this, colorRes)

        binding.tvLicStatus.text = name
        binding.tvLicStatus.setTextColor(color)

        val days = lic.daysRemaining()
        // A null day count gives an empty string, so the plan line ends with just a trailing
        // space.
        val daysStr = if (days != null) getString(R.string.days_left_format, days) else ""

        // expiresAt is multiplied by 1000 into the millisecond value Date expects; zero or
        // negative means no expiry is shown and "—" is used instead.
        val expiresStr = if (lic.expiresAt > 0) {
            try {
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                fmt.format(Date((lic.expiresAt * 1000).toLong()))
            } catch (_: Exception) { "—" }
        } else "—"

        val keyDisplay = if (keyVisible) lic.licenseKey else maskKey(lic.licenseKey)
        // A missing or blank network_name entry in the controller config both end up as "—".
        val netName = VpnController.config.net["network_name"]?.toString()?.ifBlank { null } ?: "—"
        val batchName = lic.netBatch.ifEmpty { "—" }
        binding.tvLicDetail.text = buildString {
            append(getString(R.string.plan)).append("：").append(lic.plan.ifEmpty { "—" })
            append(" ").append(daysStr).append("\n")
            append(getString(R.string.expires)).append("：").append(expiresStr).append("\n")
            append(getString(R.string.device_code)).append("：").append(lic.deviceCode).append("\n")
            append("网络名称：").append(netName).append("\n")
            append("网络批次：").append(batchName).append("\n")
            append(getString(R.string.license_key)).append("：").append(keyDisplay)
        }
    }

    // ──────────────────────── 激活对话框 ────────────────────────
    private fun showActivateDialog() {
        val editText = EditText(this).apply {
            hint = getString(R.string.license_key)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setSingleLine(true)
        }
        val builder = MaterialAlertDialogBuilder(this)
        // Title, custom view and cancel button are set directly on the builder's parameter object
        // rather than through the builder's setters.
        val params = builder.P
        params.mTitle = getString(R.string.btn_activate)
        params.mView = editText
        builder.setPositiveButton(getString(R.string.activate_now), DialogOkListener(editText, this, 1))
        params.mNegativeButtonText = params.mContext.getText(R.string.cancel)
        // With no listener the cancel button only dismisses the dialog.
        params.mNegativeButtonListener = null
        builder.show()
    }

    // ──────────────────────── 解绑 ────────────────────────
    private fun onUnbind() {
        val key = license?.licenseKey
        if (key.isNullOrEmpty()) {
            Toast.makeText(this, R.string.tip_no_key, Toast.LENGTH_SHORT).show()
            return
        }
        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(this)
        val params = builder.P
        params.mTitle = params.mContext.getText(R.string.btn_unbind)
        params.mMessage = params.mContext.getText(R.string.tip_unbind_confirm)
        params.mPositiveButtonText = params.mContext.getText(R.string.confirm)
        // The license is read again when confirm is pressed; unbind then runs on a new thread, and
        // a null license yields ok=false with the message "未初始化".
        params.mPositiveButtonListener = DialogInterface.OnClickListener { _, _ ->
            val lic = license
            thread {
                val result = lic?.unbind()
                val ok = result?.first ?: false
                val msg = result?.second ?: "未初始化"
                mainHandler.post(ConfigRunnable(this, ok, msg, 0))
            }
        }
        params.mNegativeButtonText = params.mContext.getText(R.string.cancel)
        params.mNegativeButtonListener = null
        builder.show()
    }

    // ──────────────────────── 复制 ────────────────────────
    private fun onCopyKey() {
        // A null license and an empty key are both treated as "no key" and only show a toast.
        val key = license?.licenseKey ?: ""
        if (key.isEmpty()) {
            Toast.makeText(this, R.string.tip_no_key, Toast.LENGTH_SHORT).show()
            return
        }
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("license", key))
        Toast.makeText(this, R.string.tip_copy_ok, Toast.LENGTH_SHORT).show()
    }

    // ──────────────────────── 工具 ────────────────────────
    private fun maskKey(key: String): String {
        if (key.isEmpty()) return "—"
        // Keys longer than 8 chars keep their first and last 4, e.g. "ABCD1234EFGH" becomes
        // "ABCD****EFGH"; keys of 1 to 8 chars become just "****".
        return if (key.length > 8) key.substring(0, 4) + "****" + key.substring(key.length - 4)
        else "****"
    }

    // ──────────────────────── 监听器入口（ConfigClickListener / DialogOkListener） ────────────────────────
    companion object {
        @JvmStatic
        fun onBackClick(activity: ConfigActivity, view: View) = activity.finish()

        @JvmStatic
        fun onActivateClick(activity: ConfigActivity, view: View) = activity.showActivateDialog()

        @JvmStatic
        fun onCheckClick(activity: ConfigActivity, view: View) = with(activity) {
            // The heartbeat result is not awaited; the refresh fires after a fixed 1200 ms, so a
            // slower check shows the old state until the next refresh.
            VpnController.doHeartbeat()
            mainHandler.postDelayed({ refreshLicense() }, 1200)
            Toast.makeText(this, "已发起授权检查，稍后刷新", Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun onUnbindClick(activity: ConfigActivity, view: View) = activity.onUnbind()

        @JvmStatic
        fun onCopyClick(activity: ConfigActivity, view: View) = activity.onCopyKey()

        @JvmStatic
        fun onShowKeyClick(activity: ConfigActivity, view: View) = with(activity) {
            // Flips visibility, swaps the button label to the opposite action, then redraws so the
            // detail line shows the full or masked key.
            keyVisible = !keyVisible
            binding.btnLicShow.text = getString(
                if (keyVisible) R.string.btn_hide_key else R.string.btn_show_key
            )
            refreshLicense()
        }

        @JvmStatic
        fun onActivateConfirmClick(editText: EditText, activity: ConfigActivity, dialog: DialogInterface, which: Int) {
            // Input is trimmed, and an empty key returns without calling activate; the dialog
            // still closes as a normal positive-button press.
            val key = editText.text?.toString()?.trim() ?: ""
            if (key.isEmpty()) return
            // runOnUiThread runs the ConfigRunnable at once when the callback already arrives on
            // the UI thread and posts it otherwise.
            VpnController.activate(key) { ok, msg ->
                activity.runOnUiThread(ConfigRunnable(activity, ok, msg, 1))
            }
        }
    }
}
