/*
 * Runs the client's main screen: it binds the layout, observes the VpnController LiveData streams
 * for status, license, notices, updates and permission requests, and redraws every view from the
 * latest status and license in render(). View and switch listeners are dispatcher objects created
 * with an index, and they call back into the static companion entry points, which act on the
 * activity passed to them. Notices and update offers are shown once per title or version by
 * keeping the last one shown in SharedPreferences. The game-mode switch writes straight into the
 * shared config and, while a tunnel is up or starting, offers a reconnect that disconnects first
 * and runs the next step 1.2 s later.
 */
package app.vpn.client

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.File

import ydzw.vpn.client.core.LicenseInfo
import ydzw.vpn.client.core.NoticeInfo
import ydzw.vpn.client.core.UpdateInfo
import ydzw.vpn.client.core.UpdateManager
import ydzw.vpn.client.core.VpnController
import ydzw.vpn.client.core.VpnState
import ydzw.vpn.client.core.VpnStatus
import ydzw.vpn.client.databinding.ActivityMainBinding
import ydzw.vpn.client.ui.ConfigActivity
import ydzw.vpn.client.ui.PeerAdapter
import ydzw.vpn.client.ui.settings.SettingsActivity

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Filled in onCreate; render() calls submit on it with the current peer list on every redraw.
     */
    private lateinit var peerAdapter: PeerAdapter
    /**
     * Kept only in memory, so the expiry dialog appears at most once per activity instance and can
     * appear again after the activity is recreated.
     */
    private var expiryReminded = false

    /**
     * Counts taps on the server info line; the runnable below sets it back to 0 once 2 s pass
     * without a tap.
     */
    private var versionClicks = 0
    private val clickHandler = Handler(Looper.getMainLooper())
    private val versionClickRunnable = Runnable { versionClicks = 0 }

    /**
     * Latest value from each LiveData; null until the first emission, and render() then uses a
     * default-constructed VpnStatus or LicenseInfo.
     */
    private var status: VpnStatus? = null
    private var license: LicenseInfo? = null

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                VpnController.onVpnPermissionGranted()
            } else {
                VpnController.onVpnPermissionDenied()
                // The denial is reported to VpnController before the toast, so its state is
                // updated even if the toast never shows.
                Toast.makeText(this, "VPN 权限被拒绝，未建立连接", Toast.LENGTH_LONG).show()
            }
        }

    /**
     * Its result is not used: the app goes on whether notification permission is granted or
     * refused.
     */
    private val notifPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any VpnController LiveData or config is read in this method, and gets the
        // application context so the controller holds no reference to this activity.
        VpnController.init(applicationContext)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        peerAdapter = PeerAdapter()
        binding.rvPeers.layoutManager = LinearLayoutManager(LinearLayout.VERTICAL)
        binding.rvPeers.adapter = peerAdapter


        // ---- 观测 ----

        // 观测 VPN 权限请求
        VpnController.needVpnPermission.observe(this) { needed ->
            if (!needed) return@observe
            // prepare returns null when this app already holds VPN consent, so the grant is
            // reported at once; otherwise the returned system consent screen is launched and its
            // result lands in vpnPermissionLauncher.
            val intent = android.net.VpnService.prepare(this)
            if (intent != null) {
                vpnPermissionLauncher.launch(intent)
            } else {
                VpnController.onVpnPermissionGranted()
            }
        }

        // 观测 VPN 状态
        VpnController.status.observe(this) { s ->
            status = s
            // Status and license arrive on separate streams, so each one stores its value and then
            // redraws the whole screen from both stored values.
            render()
        }

        // 观测授权信息，变化时刷新界面并检查是否即将到期
        VpnController.licenseInfo.observe(this) { info ->
            license = info
            render()
            // Runs on every license emission, but checkExpiringSoon stops after the first dialog
            // through expiryReminded.
            checkExpiringSoon(info)
        }


        VpnController.notice.observe(this) { notice ->
            if (notice.isNotEmpty()) {
                val latest = notice.first()
                // 用 SharedPreferences 记录最后一次展示的公告标题，避免每次刷新都弹
                val sp = getSharedPreferences("ydzw_notice", MODE_PRIVATE)
                    // The key is the notice title, so a later notice with the same title but new
                    // content is not shown, and a notice with an empty title never is.
                    val lastId = sp.getString("notice_seen", "") ?: ""
                if (latest.title.isNotEmpty() && latest.title != lastId) {
                    // Saved before the dialog opens, so the notice is counted as seen even if the
                    // dialog is closed at once or the activity is recreated.
                    sp.edit().putString("notice_seen", latest.title).apply()
                    showNoticeDialog(latest)
                }
            }
        }

        VpnController.update.observe(this) { u ->
            if (u != null
                && u.version.isNotEmpty()
                && u.version != Branding.APP_VERSION
            ) {
                // 防重复：同一个版本只提示一次
                val sp = getSharedPreferences("ydzw_notice", MODE_PRIVATE)
                    // Only versions that differ from Branding.APP_VERSION reach this point; for
                    // example, if 2.1.0 was offered before and the feed sends 2.1.0 again without
                    // force, no dialog appears.
                    val seen = sp.getString("update_seen", "") ?: ""
                // The version is recorded before the dialog, so each differing version string is
                // offered once; a forced update is offered each time.
                if (u.force || u.version != seen) {
                    sp.edit().putString("update_seen", u.version).apply()
                    showUpdateDialog(u)
                }
            }
        }

        // Each view gets its own dispatcher index; the dispatcher calls back into the companion
        // entry points below.
        binding.tvConfig.setOnClickListener(ViewClickDispatcher(this, 0))

        // 不可见彩蛋：2 秒内连点服务器信息行 7 下 → 进设置页
        binding.tvServerInfo.setOnClickListener(ViewClickDispatcher(this, 1))

        binding.btnAction.setOnClickListener(ViewClickDispatcher(this, 2))

        binding.btnActivate.setOnClickListener(ViewClickDispatcher(this, 3))

        // 点击"官网下载最新版"链接 → 系统浏览器打开
        binding.tvWebsiteLink.setOnClickListener(ViewClickDispatcher(this, 4))

        // Applied once now and again whenever behaviorPush emits, so the peers card follows the
        // showNodeTable setting.
        applyPeersCard()
        VpnController.behaviorPush.observe(this) { applyPeersCard() }

        // 游戏模式开关
        binding.swGameMode.setOnCheckedChangeListener(CheckedChangeDispatcher(this, 0))
        // The listener is already attached, so this assignment can fire it; onGameModeChanged then
        // finds the config already equal to the new value and returns without saving or showing a
        // dialog.
        binding.swGameMode.isChecked =
            VpnController.config.net["enable_udp_broadcast_relay"] == true

        // Run last, after all observers and listeners are set up.
        requestNotificationPermissionIfNeeded()
    }

    // 授权剩余 1～7 天时提醒一次
    private fun checkExpiringSoon(info: LicenseInfo) {
        if (expiryReminded || !info.allowed) return
        // A null daysRemaining means there is no count to warn about, so nothing is shown.
        val days = info.daysRemaining ?: return
        // Only 1 to 7 days warns: for example 3 shows the dialog with 3, while 0 or 8 show
        // nothing.
        if (days > 0 && days <= 7) {
            // Set before the dialog is built, so later license emissions cannot stack a second
            // dialog.
            expiryReminded = true
            val builder = MaterialAlertDialogBuilder(this)
            val params = builder.P
            params.mTitle = getString(R.string.expiry_remind_title)
            params.mMessage = getString(R.string.expiry_remind_msg, days)
            builder.setPositiveButton(getString(R.string.ok), null)
            builder.show()
        }
    }

    // ---- 游戏模式切换 ----

    /**
     * 游戏模式开关变化：写入配置；已连接或连接中时提示是否重连。
     */
    private fun onGameModeChanged(enabled: Boolean) {
        val cur = VpnController.config.net["enable_udp_broadcast_relay"] == true
        // Returns early when the switch only echoes the stored value, as happens with the
        // programmatic isChecked in onCreate, so the config is saved only on a real change.
        if (cur == enabled) return
        // The write is made while holding the lock on the shared net map.
        synchronized(VpnController.config.net) {
            VpnController.config.net["enable_udp_broadcast_relay"] = enabled
        }
        // Saved before the reconnect prompt, so the new value stays stored even if the user
        // cancels.
        VpnController.config.save()
        val st = status?.state
        // STOPPED, STOPPING, ERROR and LOCKED get no prompt; the new value takes effect on the
        // next connect.
        if (st == VpnState.CONNECTED || st == VpnState.STARTING) {
            val builder = MaterialAlertDialogBuilder(this)
            val params = builder.P
            params.mTitle = getString(R.string.reconnect_confirm_title)
            // The message starts with whether game mode was turned on or off, followed by the
            // shared reconnect text.
            params.mMessage = (if (enabled) "游戏模式已开启，" else "游戏模式已关闭，") +
                    getString(R.string.reconnect_confirm_msg)
            builder.setPositiveButton(getString(R.string.ok), DialogDismissListener())
            params.mNegativeButtonText = getString(R.string.cancel)
            params.mNegativeButtonListener = null
            builder.show()
        }
    }

    // ---- 状态渲染 ----

    private fun render() {
        // Either stored value may still be null when the other stream emits first, so defaults
        // stand in until both have arrived.
        val s = status ?: VpnStatus()
        val lic = license ?: LicenseInfo()

        // 品牌名（取自授权信息，为空则用默认）
        val brand = VpnController.license.productName
        // The brand name comes from VpnController.license, not from the stored license field, and
        // a blank name falls back to the built-in name.
        binding.tvAppName.text = if (brand.isBlank()) "异地组网" else brand

        // 仅在表格开关打开时显示节点表
        applyPeersCard()

        // 状态指示灯
        val (statusColorRes, pulse) = when (s.state) {
            VpnState.CONNECTED -> R.color.green    to true
            VpnState.STOPPED   -> R.color.muted    to false
            VpnState.STARTING  -> R.color.orange   to true
            VpnState.STOPPING  -> R.color.orange   to false
            VpnState.ERROR     -> R.color.red      to false
            VpnState.LOCKED    -> R.color.red      to false  // 未授权：显示红灯
        }
        // The second value of each pair turns on pulsing; only CONNECTED and STARTING pulse.
        binding.statusLight.setColor(ContextCompat.getColor(this, statusColorRes), pulse)

        // 连接状态文字
        val (statusText, statusColor) = when (s.state) {
            VpnState.CONNECTED -> "已连接"    to R.color.green
            VpnState.STOPPED   -> "未连接"   to R.color.muted
            VpnState.STARTING  -> "连接中…"  to R.color.orange
            VpnState.STOPPING  -> "断开中…"  to R.color.orange
            VpnState.ERROR     -> "连接失败" to R.color.red
            VpnState.LOCKED    -> "授权已锁定" to R.color.red
        }
        binding.tvStatus.text = statusText
        binding.tvStatus.setTextColor(ContextCompat.getColor(this, statusColor))

        // 副文：错误原因或授权提示
        val subtitle: String = when (s.state) {
            VpnState.CONNECTED -> "加密隧道已建立，可安全互访"
            VpnState.STOPPED   -> "点击下方按钮建立安全连接"
            VpnState.STARTING  -> "正在建立加密隧道，请稍候"
            VpnState.STOPPING  -> "正在断开加密隧道…"
            // A blank error string falls back to a generic retry message.
            VpnState.ERROR     -> if (s.error.isBlank()) "连接发生错误，请重试" else s.error
            // The license message is shown when present, otherwise a prompt to activate or renew.
            VpnState.LOCKED    -> if (lic.message.isBlank()) "授权已锁定，请激活或续费" else lic.message
        }
        binding.tvSubtitle.text = subtitle

        // 授权锁定时显示官网下载最新版链接
        if (s.state == VpnState.LOCKED) {
            binding.tvWebsiteLink.visibility = View.VISIBLE
            binding.tvWebsiteLink.text = "官网下载最新版：https://www.vpn-client.example"
        } else {
            binding.tvWebsiteLink.visibility = View.GONE
        }

        // 信息行：虚拟 IP / 网络 / 本机名 / 在线节点
        // 在线节点只显示总数。
        val vip = if (s.virtualIp.isBlank()) "-"
                  else if (s.virtualIp.contains("/")) s.virtualIp
                  else "${s.virtualIp}/24"
        // The network name is read from the config map, not from the status; a missing or blank
        // value shows as "-".
        val netName = VpnController.config.net["network_name"]?.toString()
        val netStr = if (netName == null || netName.isBlank()) "-" else netName
        binding.tvInfoLine.text =
            "虚拟 IP：$vip | 网络：$netStr | 本机名：${if (s.hostname.isBlank()) "-" else s.hostname} | 在线节点：${s.peerCount}"

        // 按钮：未授权优先，且不显示“连接网络”，由用户走激活流程。
        if (!lic.allowed) {
            // An unlicensed client sees only the activate button, whatever the tunnel state, so
            // connect cannot be pressed without a license.
            binding.btnAction.visibility = View.GONE
            binding.btnActivate.visibility = View.VISIBLE
        } else {
            binding.btnActivate.visibility = View.GONE
            binding.btnAction.visibility = View.VISIBLE
            // STARTING and STOPPING disable the button, so onActionClicked only runs in states
            // where its CONNECTED check decides between disconnect and connect.
            when (s.state) {
                VpnState.CONNECTED -> {
                    binding.btnAction.text = getString(R.string.disconnect_network)
                    binding.btnAction.setBackgroundResource(R.drawable.bg_button_red)
                    binding.btnAction.isEnabled = true
                }
                VpnState.STARTING  -> {
                    binding.btnAction.text = getString(R.string.connecting)
                    binding.btnAction.setBackgroundResource(R.drawable.bg_button_disabled)
                    binding.btnAction.isEnabled = false
                }
                VpnState.STOPPING  -> {
                    binding.btnAction.text = "断开中…"
                    binding.btnAction.setBackgroundResource(R.drawable.bg_button_disabled)
                    binding.btnAction.isEnabled = false
                }
                else -> {
                    binding.btnAction.text = getString(R.string.connect_network)
                    binding.btnAction.setBackgroundResource(R.drawable.bg_button_green)
                    binding.btnAction.isEnabled = true
                }
            }
        }

        // 徽章：● 授权状态 · 剩 N 天
        val sb = StringBuilder().append("● ").append(lic.state.text())
        // With 12 days left the badge reads "● <state text> · 剩 12 天"; with no day count the
        // suffix is left out.
        lic.daysRemaining?.let { sb.append(" · 剩 ").append(it).append(" 天") }
        binding.tvBadge.text = sb.toString()
        binding.tvBadge.setBackgroundResource(
            if (lic.allowed) R.drawable.bg_badge_green else R.drawable.bg_badge_red
        )
        val badgeColor =
            if (lic.allowed) R.color.green_dark else R.color.red_dark
        binding.tvBadge.setTextColor(ContextCompat.getColor(this, badgeColor))

        // 节点表
        peerAdapter.submit(s.peers)
        // The title uses peerCount from the status, while the empty state below depends on the
        // peers list itself.
        binding.tvPeerTitle.text =
            if (s.peerCount > 0) "连接状态 · ${s.peerCount} 个对端节点"
            else "连接状态"

        // 空态
        val isEmpty = s.peers.isEmpty()
        // The empty placeholder and the list are always set to opposite visibility.
        binding.tvEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.rvPeers.visibility = if (isEmpty) View.GONE    else View.VISIBLE

        // 内核指示灯
        val (ksColor, ksText) = when (s.state) {
            VpnState.CONNECTED -> R.color.green    to getString(R.string.kernel_running)
            VpnState.STOPPED   -> R.color.muted    to getString(R.string.kernel_idle)
            VpnState.STARTING  -> R.color.orange   to "内核启动中…"
            VpnState.STOPPING  -> R.color.orange   to "正在断开内核…"
            VpnState.ERROR     -> R.color.red      to "内核异常"
            VpnState.LOCKED    -> R.color.red      to "授权锁定"
        }
        binding.dotKernel.backgroundTintList =
            android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this, ksColor))
        binding.tvKernel.text = ksText

        // 服务器信息行
        val serverDisplay = if (s.serverText.isBlank()) getString(R.string.builtin_server) else s.serverText
        // A blank server text falls back to the built-in server label; the app version is always
        // appended.
        binding.tvServerInfo.text =
            "服务器：$serverDisplay | v${Branding.APP_VERSION}"

        // 游戏模式开关状态同步（仅在变化时更新，且临时摘掉监听器避免回环）
        val gm = VpnController.config.net["enable_udp_broadcast_relay"] == true
        // Compared first so that a redraw with no change leaves the switch and its listener alone.
        if (binding.swGameMode.isChecked != gm) {
            // The listener is detached while isChecked is set, so a change pushed from config is
            // not saved back or answered with a reconnect prompt.
            binding.swGameMode.setOnCheckedChangeListener(null)
            binding.swGameMode.isChecked = gm
            // This listener uses dispatcher index 1, where onCreate used 0.
            binding.swGameMode.setOnCheckedChangeListener(CheckedChangeDispatcher(this, 1))
        }
    }

    // 按配置显示或隐藏节点表
    private fun applyPeersCard() {
        // Reads showNodeTable from the shared config each time it is called, not once at creation.
        binding.peersCard.visibility =
            if (VpnController.config.showNodeTable) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Applied again on resume, so a showNodeTable change made while another screen was in
        // front is shown on return.
        applyPeersCard()
    }

    private fun requestNotificationPermissionIfNeeded() {
        // API 33+ 需显式申请通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Only asked on API 33 and newer, and only while the permission is not yet granted.
            notifPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun showActivateDialog() {
        // Suggestions are turned off and input is kept to one line for the license key field.
        val edit = EditText(this).apply {
            hint = getString(R.string.license_key)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                    android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            isSingleLine = true
        }

        val builder = MaterialAlertDialogBuilder(this)
        val params = builder.P
        params.mTitle = getString(R.string.activate)
        params.mView = edit
        // The confirm listener receives the EditText, so the key is read from it only when confirm
        // is pressed.
        builder.setPositiveButton(getString(R.string.activate_now), DialogOkListener(edit, this, 0))
        params.mNegativeButtonText = getString(R.string.cancel)
        params.mNegativeButtonListener = null
        builder.show()
    }

    /**
     * 弹窗公告 dialog。
     * 展示格式：日期 + "\n\n" + 正文（日期为空则跳过，正文为空则显示标题），标题作为弹窗标题。
     */
    private fun showNoticeDialog(n: NoticeInfo) {
        // With date "<d>" and empty content the message is "<d>", two newlines, then the title;
        // with no date only the content, or the title, is shown.
        val msg = StringBuilder()
            .apply {
                if (n.date.isNotEmpty()) {
                    append(n.date).append("\n\n")
                }
                append(n.content.ifEmpty { n.title })
            }
            .toString()
        val builder = MaterialAlertDialogBuilder(this)
        val params = builder.P
        params.mTitle = n.title
        params.mMessage = msg
        builder.setPositiveButton(getString(R.string.ok), null)
        builder.show()
    }

    /**
     * 检测到新版本：展示版本号 + 更新内容，点击"立即更新"触发下载并安装。
     */
    private fun showUpdateDialog(u: UpdateInfo) {
        // The update data is passed to UpdateManager as JSON holding url, sha256, mode and force.
        val jo = org.json.JSONObject().apply {
            put("url", u.url)
            put("sha256", u.sha256)
            put("mode", u.mode)
            put("force", u.force)
        }
        val progressBuilder = MaterialAlertDialogBuilder(this)
        val progressParams = progressBuilder.P
        progressParams.mTitle = "正在下载更新"
        progressParams.mMessage = "准备中..."
        // The progress dialog cannot be closed by the user; only the error and install callbacks
        // dismiss it.
        progressParams.mCancelable = false
        // Created now but shown only once the positive button is pressed.
        val progress = progressBuilder.create()

        val builder = MaterialAlertDialogBuilder(this)
        val params = builder.P
        params.mTitle = "发现新版本 v${u.version}"
        params.mMessage = buildString {
            append("当前版本 v${Branding.APP_VERSION}，将自动下载更新包。")
            if (!u.notes.isBlank()) {
                append("\n\n更新内容：\n")
                append(u.notes)
            }
        }
        // A forced update gets no cancel button, and mCancelable below also blocks back and
        // outside taps.
        params.mNegativeButtonText = if (u.force) null else getString(R.string.cancel)
        params.mNegativeButtonListener = null
        // Without a URL there is nothing to download, so the positive button just closes the
        // dialog.
        val listener: DialogInterface.OnClickListener? = if (u.url.isNotEmpty()) {
            DialogInterface.OnClickListener { _, _ ->
                // 以 JSON 形式传入更新信息触发下载，进度在独立 dialog 显示
                progress.show()
                // The callbacks may arrive off the main thread, so each one posts its UI work with
                // runOnUiThread.
                UpdateManager.downloadAndInstall(this, jo, object : UpdateManager.Callback {
                    override fun onError(msg: String) {
                        runOnUiThread {
                            // Skips dialog and toast work once the activity is finishing or
                            // destroyed.
                            if (!isFinishing && !isDestroyed) {
                                progress.dismiss()
                                Toast.makeText(this@MainActivity, msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    override fun onProgress(percent: Int) {
                        runOnUiThread {
                            if (!isFinishing && !isDestroyed) {
                                val text = "正在下载... $percent%"
                                // Updates both the stored message and the message view, which may
                                // be null, so the text stays current either way.
                                progress.mAlert.mMessage = text
                                progress.mAlert.mMessageView?.text = text
                            }
                        }
                    }
                    override fun onInstallReady(apkFile: File) {
                        runOnUiThread {
                            if (!isFinishing && !isDestroyed) {
                                progress.dismiss()
                                // The installer opens only after the progress dialog is dismissed.
                                UpdateManager.launchInstaller(this@MainActivity, apkFile)
                            }
                        }
                    }
                })
            }
        } else {
            null
        }
        // The label is the update action when there is a URL, otherwise a plain OK.
        builder.setPositiveButton(if (u.url.isNotEmpty()) "立即更新" else getString(R.string.ok), listener)
        // 强制更新时不可取消
        params.mCancelable = !u.force
        builder.show()
    }

    // ---- 监听器入口（由 ViewClickDispatcher / CheckedChangeDispatcher / DialogOkListener 等调用）----

    companion object {
        /**
         * Each entry takes the activity as a parameter and runs in its scope, so it reads and
         * changes that instance's fields.
         */
        @JvmStatic
        fun openConfigScreen(activity: MainActivity, v: View): Unit = with(activity) {
            startActivity(Intent(this, ConfigActivity::class.java))
        }

        // 不可见彩蛋：2 秒内连点服务器信息行 7 下 → 进设置页
        @JvmStatic
        fun onVersionClicked(activity: MainActivity, v: View): Unit = with(activity) {
            // Each tap restarts the 2000 ms reset timer, so the count survives as long as no gap
            // between taps reaches 2 s.
            versionClicks++
            clickHandler.removeCallbacks(versionClickRunnable)
            clickHandler.postDelayed(versionClickRunnable, 2000)
            // On the seventh tap the count and the pending reset are cleared before settings
            // opens, so returning starts a new count.
            if (versionClicks >= 7) {
                versionClicks = 0
                clickHandler.removeCallbacks(versionClickRunnable)
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }

        @JvmStatic
        fun onActionClicked(activity: MainActivity, v: View): Unit = with(activity) {
            // Any state other than CONNECTED starts a connect.
            val s = status?.state
            if (s == VpnState.CONNECTED) VpnController.disconnect()
            else VpnController.connect()
        }

        @JvmStatic
        fun onActivateClicked(activity: MainActivity, v: View): Unit = with(activity) {
            showActivateDialog()
        }

        // 点击"官网下载最新版"链接 → 系统浏览器打开
        @JvmStatic
        fun openWebsite(activity: MainActivity, v: View): Unit = with(activity) {
            // Any exception from startActivity, such as when no app handles the link, is dropped
            // without a message.
            runCatching {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vpn-client.example"))
                )
            }
        }

        // 游戏模式开关（onCreate 中挂上的监听）
        @JvmStatic
        fun onGameModeChecked(activity: MainActivity, button: CompoundButton, checked: Boolean) =
            activity.onGameModeChanged(checked)

        // render 同步开关后重新挂上的同一处理
        @JvmStatic
        fun onGameModeToggled(activity: MainActivity, button: CompoundButton, checked: Boolean) =
            activity.onGameModeChanged(checked)

        /**
         * Has no activity parameter and works only through VpnController and a new main-looper
         * Handler.
         */
        @JvmStatic
        fun onReconnectConfirmed(dialog: DialogInterface, which: Int) {
            // 断开后延时 1.2 秒重新连接
            VpnController.disconnect()
            // The next step runs 1.2 s after disconnect is requested, on the main thread.
            Handler(Looper.getMainLooper()).postDelayed(MainActivityRunnable(), 1200L)
        }

        @JvmStatic
        fun connectVpn() {
            VpnController.connect()
        }

        @JvmStatic
        fun activateFromInput(edit: EditText, activity: MainActivity, dialog: DialogInterface, which: Int): Unit = with(activity) {
            val key = edit.text.toString().trim()
            // A blank or whitespace-only key returns without calling activate and without any
            // message.
            if (key.isEmpty()) return@with

            // The result toast shows success, the returned message, or a generic failure when that
            // message is blank.
            VpnController.activate(key) { ok, msg ->
                runOnUiThread {
                    Toast.makeText(
                        this,
                        if (ok) "激活成功" else if (msg.isBlank()) "激活失败" else msg,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
