package ydzw.vpn.client.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Set once by [VpnController.init]; ConfigInit/CoreInit/LicenseInit.kt build their single instances from it. */
lateinit var appContext: Context

/**
 * The hub between the screens, [EasytierVpnService], the in-process core and the licence. Its
 * jobs live in the files beside it (ConnectCoroutine.kt, StartPollingLoop.kt, ...).
 * [scope] runs on the main thread; those files move blocking work to Dispatchers.IO.
 */
object VpnController {
    val config: AppConfig get() = ydzw.vpn.client.core.config
    val license: LicenseManager get() = ydzw.vpn.client.core.license
    val core: CoreRunner get() = ydzw.vpn.client.core.core

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val _status = MutableLiveData(VpnStatus())
    val status: LiveData<VpnStatus> = _status
    private val _licenseInfo = MutableLiveData(LicenseInfo())
    val licenseInfo: LiveData<LicenseInfo> = _licenseInfo
    val _notice = MutableLiveData<List<NoticeInfo>>(emptyList())
    val notice: LiveData<List<NoticeInfo>> = _notice
    val _update = MutableLiveData<UpdateInfo?>(null)
    val update: LiveData<UpdateInfo?> = _update
    private val _needVpnPermission = MutableLiveData(false)
    val needVpnPermission: LiveData<Boolean> = _needVpnPermission
    private val _behaviorPush = MutableLiveData<Unit>()
    /** Posted whenever a server push (or its rollback) changed the behaviour settings. */
    val behaviorPush: LiveData<Unit> = _behaviorPush

    @Volatile var wantConnection = false
    /** Polls in a row that got nothing from the core; five mean it fell silent. */
    @Volatile var emptyStreak = 0
    /** Reconnects since the core last answered; sets the backoff. */
    @Volatile var retryCount = 0
    var recoveryJob: Job? = null
    private var pollJob: Job? = null
    private var heartbeatJob: Job? = null
    private var tunFd: ParcelFileDescriptor? = null
    private var initialized = false

    fun init(context: Context) {
        if (initialized) return
        initialized = true
        appContext = context.applicationContext
        _status.value = VpnStatus(serverText = config.serverDisplay())
        refreshLicenseInfo()
        scope.launch { maybeAutoConnectCoroutine() }
    }

    fun connect() {
        if (!license.isAllowed) {
            refreshLicenseInfo()
            _status.value = (_status.value ?: VpnStatus()).copy(state = VpnState.LOCKED, serverText = config.serverDisplay())
            if (recoveryJob?.isActive != true) recoveryJob = scope.launch { recoveryWatch() }
            return
        }
        wantConnection = true
        _status.value = VpnStatus(state = VpnState.STARTING, serverText = config.serverDisplay())
        // Consent already held (as after boot): start at once; else MainActivity asks for it.
        if (VpnService.prepare(appContext) == null) onVpnPermissionGranted() else _needVpnPermission.value = true
    }

    fun disconnect() {
        wantConnection = false
        _status.value = (_status.value ?: VpnStatus()).copy(state = VpnState.STOPPING)
        sendToService(EasytierVpnService.ACTION_DISCONNECT)
    }

    fun disconnectInternal() {
        wantConnection = false
        pollJob?.cancel()
        heartbeatJob?.cancel()
        core.stop()
        tunFd = null
        emptyStreak = 0
        retryCount = 0
        _status.value = VpnStatus(state = VpnState.STOPPED, serverText = config.serverDisplay())
    }

    fun onVpnPermissionGranted() {
        _needVpnPermission.value = false
        sendToService(EasytierVpnService.ACTION_CONNECT)
    }

    fun onVpnPermissionDenied() {
        _needVpnPermission.value = false
        wantConnection = false
        _status.value = (_status.value ?: VpnStatus()).copy(state = VpnState.STOPPED)
    }

    private fun sendToService(action: String) {
        val intent = Intent(appContext, EasytierVpnService::class.java).setAction(action)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) appContext.startForegroundService(intent)
        else appContext.startService(intent)
    }

    /** The service runs a connect (also when the system restarts it on its own). */
    fun onServiceStarted(service: Service) {
        init(service.applicationContext)
        wantConnection = true
        if (_status.value?.state != VpnState.CONNECTED) {
            _status.value = (_status.value ?: VpnStatus()).copy(state = VpnState.STARTING, error = "")
        }
    }

    fun onVpnTunReady(fd: ParcelFileDescriptor) {
        tunFd = fd
        handleVpnTunReady(fd)
        scope.launch { connectCoroutine() }
    }

    fun onVpnTunFailed(msg: String) {
        wantConnection = false
        _status.value = (_status.value ?: VpnStatus()).copy(state = VpnState.ERROR, error = msg)
    }

    fun onServiceStopped() {
        if (wantConnection) disconnectInternal()
    }

    /** Starts the core from the config (three tries), attaches the TUN and runs the loops; throws on failure. */
    suspend fun startCoreOnce() {
        val (ok, err) = withContext(Dispatchers.IO) { startCoreOnceAttempts() }
        if (!ok) throw IllegalStateException(err.ifEmpty { "内核启动失败" })
        // startJni already attaches a descriptor cached before the first start; a restart needs it again.
        if (!core.isTunAttached) tunFd?.let { attachTunFd(it) }
        emptyStreak = 0
        pollJob?.cancel()
        pollJob = scope.launch { startPollingLoop() }
        if (heartbeatJob?.isActive != true) heartbeatJob = scope.launch { startHeartbeat() }
    }

    /** Maps the core's node info and peers into the status. */
    fun applyNodeInfo(node: JSONObject?, peers: JSONArray?) {
        val list = (0 until (peers?.length() ?: 0)).mapNotNull { peers?.optJSONObject(it) }.map {
            PeerInfo(
                ipv4 = it.optString("ipv4"),
                hostname = it.optString("hostname"),
                route = it.optString("route").ifEmpty { "-" },
                proto = it.optString("proto").ifEmpty { "-" },
                latency = it.optString("latency_ms").ifEmpty { "-" },
                loss = it.optString("loss_rate").ifEmpty { "-" },
                rx = humanBytes(it.optString("rx_bytes").ifEmpty { "-" }),
                tx = humanBytes(it.optString("tx_bytes").ifEmpty { "-" }),
            )
        }
        // This node is the table's local row; peerCount and CONNECTED count the core's peers only.
        val local = node?.let {
            PeerInfo(ipv4 = it.optString("virtual_ipv4"), hostname = it.optString("hostname"), isLocal = true)
        }
        val cur = _status.value ?: VpnStatus()
        _status.value = cur.copy(
            // Connected once the core reaches a peer (the server); until then still starting.
            state = if (list.isNotEmpty()) VpnState.CONNECTED else cur.state,
            virtualIp = node?.optString("virtual_ipv4") ?: cur.virtualIp,
            hostname = node?.optString("hostname") ?: cur.hostname,
            peerCount = list.size,
            peers = listOfNotNull(local) + list,
            serverText = config.serverDisplay(),
            error = "",
        )
    }

    /** Five polls got nothing: the core is stopped and, while wanted, restarted with backoff. */
    fun onCoreSilent() {
        if (!wantConnection) return disconnectInternal()
        core.stop()
        _status.value = (_status.value ?: VpnStatus()).copy(
            state = VpnState.STARTING, peerCount = 0, peers = emptyList(), error = "内核无响应，正在重连"
        )
        scope.launch { scheduleReconnect() }
    }

    /** 5, 10, 20, 40, then 60 s; polling resets [retryCount] once the core answers again. */
    internal fun nextBackoffSec(): Long = minOf(60L, 5L shl minOf(retryCount++, 4))

    fun activate(key: String, cb: (Boolean, String) -> Unit) {
        scope.launch { activateCoroutine(key, cb) }
    }

    fun doHeartbeat() {
        scope.launch {
            heartbeatCoroutine()
            refreshLicenseInfo()
        }
    }

    fun refreshLicenseInfo() {
        val allowed = license.isAllowed
        _licenseInfo.value = LicenseInfo(license.state, license.daysRemaining(), allowed, license.message)
    }

    /** Takes the licence's network credential and servers into the config, then the server policies. */
    fun applyServerDownlink() {
        val cred = config.applyNetCredential(license.netName, license.netSecret, license.netVirtualIp)
        val servers = config.applyNetServers(license.netServers)
        if ((cred || servers) && _status.value?.state == VpnState.CONNECTED) scope.launch { restartCore() }
        scope.launch { refreshServerPolicies() }
    }

    /**
     * A verified server push (LicenseManager, possibly off the main thread): `behavior` and `net`
     * go into the config, the pre-push values kept for [AppConfig.rollbackPush]; null rolls back.
     */
    fun applyServerPush(push: JSONObject?, ver: String?) {
        val changed: Boolean
        if (push == null) {
            changed = config.rollbackPush()
            if (!changed) return
        } else {
            val pushVer = ver ?: push.toString().hashCode().toString()
            if (pushVer == config.pushVerApplied) return
            // The backup keeps the values from before the first push still applied.
            val backup = runCatching { JSONObject(config.pushBackup) }.getOrNull()
                ?: JSONObject().put("behavior", config.backupBehaviorJson())
            val netBackup = backup.optJSONObject("net") ?: JSONObject().also { backup.put("net", it) }
            val pushedNet = push.optJSONObject("net")
            pushedNet?.keys()?.forEach { k ->
                if (k in config.net && !netBackup.has(k)) netBackup.put(k, config.backupNetKeyJson(k).get(k))
            }
            push.optJSONObject("behavior")?.let { b ->
                if (b.has("show_node_table")) config.showNodeTable = b.optBoolean("show_node_table")
                if (b.has("auto_connect")) config.autoConnect = b.optBoolean("auto_connect")
                if (b.has("heartbeat_interval_min")) config.heartbeatIntervalMinutes = b.optInt("heartbeat_interval_min")
            }
            changed = config.applyPushedNet(pushedNet)
            config.markPushApplied(pushVer, backup)
        }
        _behaviorPush.postValue(Unit)
        if (changed && _status.value?.state == VpnState.CONNECTED) scope.launch { restartAfterPush() }
    }
}

/**
 * StartPollingLoop's reads, answered by the in-process core (no HTTP): node info or peers as JSON
 * text. The node read collects a snapshot; the peers read that follows it reuses that snapshot.
 */
internal suspend fun pollFetch(path: String): String? =
    if (path.endsWith("/peers")) VpnController.core.peerList()?.toString()
    else VpnController.startPollingInfo().first?.toString()
