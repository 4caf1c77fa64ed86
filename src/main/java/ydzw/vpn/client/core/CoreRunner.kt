/*
 * Runs one in-process EasyTier network instance, named INSTANCE_NAME, through JNI and hands it the
 * TUN descriptor. startJni deletes any previous instance, starts a new one from TOML and then
 * injects a descriptor that attachTunFd cached while the core was stopped; stop deletes the
 * instance and drops that cache. attachTunFd, startJni and stop run under one lock, while the
 * status fields are volatile and read without it. collectInfo parses the JNI status JSON for this
 * instance; nodeInfo stores that snapshot in lastCollect and peerList reads it, so peerList sees
 * fresh data only when nodeInfo ran first.
 */
package ydzw.vpn.client.core

import android.content.Context
import android.util.Log
import com.easytier.jni.EasyTierJNI
import org.json.JSONArray
import org.json.JSONObject

/**
 * 通过 EasyTier JNI 在进程内启动/停止组网网络实例。
 */
class CoreRunner(private val context: Context) {

    /**
     * Set true only by a successful startJni and false by a failed start or stop; collectInfo
     * answers null while it is false.
     */
    @Volatile var running: Boolean = false
        private set

    @Volatile var isTunAttached: Boolean = false
        private set

    /** 内核尚未启动时暂存的 fd，待内核启动后再 setTunFd。 */
    @Volatile private var pendingTunFd: Int = -1

    @Volatile var lastError: String = ""
        private set

    @Volatile private var lastCollect: JSONObject? = null

    private var dumpCount = 0

    private val lock = Any()

    /** 诊断用：列出当前进程内 EasyTier 运行实例。 */
    fun listRunningInstances(): String = try {
        // A null or blank JNI result becomes "<empty>", and an exception's message is returned
        // instead of being thrown.
        EasyTierJNI.listInstances(16).takeUnless { it.isNullOrBlank() } ?: "<empty>"
    } catch (e: Exception) {
        "listInstances error: ${e.message}"
    }

    /**
     * 注入 TUN fd（须在 runNetworkInstance 之后，TUN 所属网络实例已就绪）。
     * 若内核尚未启动则缓存，待 [startJni] 成功后再调用本方法。
     */
    fun attachTunFd(tunFd: Int): Boolean {
        // Zero and negative descriptors are refused without touching the cache.
        if (tunFd <= 0) return false
        synchronized(lock) {
            // True here means only cached, not attached: isTunAttached stays false until startJni
            // succeeds and injects the fd.
            if (!running) {
                pendingTunFd = tunFd
                Log.i(TAG, "attachTunFd: core not running, cached fd=$tunFd")
                return true
            }
            // Up to 5 attempts with 4 sleeps of 300 ms between them, so a failing injection holds
            // the lock for about 1.2 s plus JNI time.
            for (attempt in 0 until TUN_ATTACH_RETRY) {
                val rc = EasyTierJNI.setTunFd(INSTANCE_NAME, tunFd)
                if (rc == 0) {
                    pendingTunFd = -1
                    isTunAttached = true
                    Log.i(TAG, "attachTunFd: setTunFd OK fd=$tunFd attempt=$attempt")
                    return true
                }
                val err = EasyTierJNI.lastError()
                Log.w(TAG, "attachTunFd: setTunFd rc=$rc err=$err attempt=$attempt")
                // Only the final failure writes lastError, using a fixed message when JNI reports
                // none.
                if (attempt == TUN_ATTACH_RETRY - 1) {
                    lastError = err.ifEmpty { "TUN fd 注入失败（setTunFd）" }
                    return false
                }
                try {
                    Thread.sleep(TUN_ATTACH_RETRY_DELAY_MS)
                } catch (_: Exception) {
                }
            }
            return false
        }
    }

    /** 采集当前网络实例信息 JSON。 */
    fun collectInfo(): JSONObject? {
        if (!running) return null
        return try {
            val json = EasyTierJNI.collectNetworkInfos(64)
            if (json == null) {
                Log.w(TAG, "collectInfo: JNI returned null (err=${EasyTierJNI.lastError()})")
                return null
            }
            val root = JSONObject(json)
            // Accepts the instances either wrapped in a "map" object or keyed directly at the
            // root.
            val map = root.optJSONObject("map") ?: root
            val inst = map.optJSONObject(INSTANCE_NAME)
            if (inst == null) {
                val keys = root.keys().asSequence()
                Log.w(TAG, "collectInfo: instance key missing, root keys=${keys.toList()}")
            } else if (dumpCount++ % 20 == 0) {
                val peerPairs = inst.optJSONArray("peer_route_pairs")
                    ?: inst.optJSONArray("peerRoutePairs")
                val peers = inst.optJSONArray("peers")
                Log.i(TAG, "collectInfo: inst keys=${inst.keys().asSequence().toList()}, " +
                    "pairs=${peerPairs?.length() ?: "null"}, peers=${peers?.length() ?: "null"}, " +
                    "running=${inst.optBoolean("running", true)}, err=${inst.optString("error_msg", "")}")
            }
            // The instance is returned even if its own "running" flag is false; instanceRunning
            // reads that flag.
            inst
        } catch (e: Exception) {
            Log.w(TAG, "collectInfo: parse error=${e.message}")
            null
        }
    }

    /** 当前进程内核实例是否在运行。 */
    fun instanceRunning(): Boolean {
        val info = collectInfo() ?: return false
        // No snapshot yields false, while a snapshot lacking "running" counts as running.
        return info.optBoolean("running", true)
    }

    /** 提取 my_node_info 节点。 */
    fun nodeInfo(): JSONObject? {
        // peerList reuses this snapshot rather than collecting again; a failed collect clears it,
        // so a silent core is not answered from an old snapshot.
        val info = collectInfo().also { lastCollect = it } ?: return null
        // If neither node-info key exists, an instance object with exactly one key is itself
        // treated as the node info.
        return info.optJSONObject("my_node_info")
            ?: info.optJSONObject("myNodeInfo")
            ?: if (info.length() == 1) info else null
    }

    /** 提取对端列表。 */
    fun peerList(): JSONArray? {
        // A new collect happens only when lastCollect is null, and its result is not stored.
        val base = lastCollect ?: collectInfo() ?: return null
        return base.optJSONArray("peer_route_pairs")
            ?: base.optJSONArray("peerRoutePairs")
            ?: base.optJSONArray("peers")
            ?: base.optJSONArray("peer_list")
            ?: JSONArray()
    }

    /** 通过 JNI 启动网络实例。 */
    fun startJni(toml: String): Boolean {
        synchronized(lock) {
            // Only the first 160 characters are logged, with newlines flattened to spaces.
            Log.i(TAG, "startJni: toml=${toml.replace('\n', ' ').take(160)}")
            // The instance is replaced below; a descriptor attached to the old one is not on the new one.
            isTunAttached = false
            try {
                // Delete errors are ignored so a missing earlier instance cannot block the start.
                EasyTierJNI.deleteNetworkInstance(INSTANCE_NAME)
            } catch (_: Exception) {
            }
            val rc = EasyTierJNI.runNetworkInstance(toml)
            if (rc == 0) {
                running = true
                lastError = ""
                Log.i(TAG, "startJni: runNetworkInstance OK, instances=${listRunningInstances()}")
                if (pendingTunFd > 0) {
                    // This runs while the lock is already held, which the reentrant JVM monitor
                    // allows. Its result is ignored: a failed injection leaves lastError set and
                    // isTunAttached false, yet startJni still returns true.
                    attachTunFd(pendingTunFd)
                }
                return true
            }
            // A cached descriptor is kept on failure, so a later successful start can still inject
            // it.
            lastError = EasyTierJNI.lastError().ifEmpty { "内核启动失败（runNetworkInstance）" }
            Log.e(TAG, "startJni: runNetworkInstance rc=$rc err=$lastError")
            running = false
            return false
        }
    }

    fun stop() {
        synchronized(lock) {
            running = false
            isTunAttached = false
            pendingTunFd = -1
            // Clearing the snapshot keeps peerList from answering with peers collected before the
            // stop.
            lastCollect = null
            try {
                EasyTierJNI.deleteNetworkInstance(INSTANCE_NAME)
            } catch (_: Exception) {
            }
            Log.i(TAG, "stop: instance deleted")
        }
    }

    companion object {
        /** 进程内网络实例名。 */
        const val INSTANCE_NAME = "ydzw"
        private const val TAG = "CoreRunner"
        private const val TUN_ATTACH_RETRY = 5
        private const val TUN_ATTACH_RETRY_DELAY_MS = 300L
    }
}
