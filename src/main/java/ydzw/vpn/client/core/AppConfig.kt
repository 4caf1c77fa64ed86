/*
 * Stores the VPN client's settings in a private SharedPreferences file and turns them into launch
 * inputs for the easytier core. Construction runs load() and then ensureRandomNetwork().
 * Afterwards the mutable `net` map, layered over FieldSchema defaults, holds the network fields,
 * while plain properties hold the behavior flags. Public setters and the apply* methods write back
 * through save(), which is suppressed while `loading` is set. buildLaunch turns `net` into
 * command-line arguments, environment variables and the RPC host and port, and buildToml renders a
 * TOML text from the same map. Server pushes arrive through applyPushedNet, applyNetCredential and
 * applyNetServers, and markPushApplied and rollbackPush keep a snapshot for undoing a push.
 */
package ydzw.vpn.client.core

import android.content.Context
import android.os.Build
import java.io.File
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject

class AppConfig(private val context: Context) {

    companion object {
        private const val PREFS = "ydzw_app_config"

        /**
         * Full protocol set for subnet proxy rules, and the default when a rule has no allow list.
         * A rule whose allow list holds exactly these three, in any order, goes on the command
         * line with -n; any other rule goes to the supplemental TOML.
         */
        val F_PROXY_ALL = listOf("tcp", "udp", "icmp")

        /**
         * 把持久化的一条端口转发模型转成 easytier 的 "proto://local/remote" 规则串;
         * local 不含端口分隔符时补 0.0.0.0; 缺 local 或 remote 视为无效返回空串。
         */
        fun formatPortForward(rule: Map<String, Any?>): String {
            // A missing or blank proto both fall back to "tcp".
            val proto = (rule["proto"]?.toString() ?: "tcp").trim().ifEmpty { "tcp" }
            var local = (rule["local"]?.toString() ?: "").trim()
            val remote = (rule["remote"]?.toString() ?: "").trim()
            if (local.isEmpty() || remote.isEmpty()) return ""
            if (!local.startsWith("0.0.0.0") && ":" !in local.split("//").last())
                local = "0.0.0.0:$local"
            return "$proto://$local/$remote"
        }

        // rpc_portal 未设置或无法解析时:本机地址 + 给定端口
        private fun parseRpcPortalAuto(port: Int) =
            Triple("127.0.0.1:$port", "127.0.0.1", port)

        /**
         * Returns the address passed to -r, the host to connect to, and the port. Blank or "0"
         * means the loopback address with the given port.
         */
        fun parseRpcPortal(portal: String?, port: Int): Triple<String, String, Int> {
            val p = (portal ?: "").trim()
            if (p.isEmpty() || p == "0") return parseRpcPortalAuto(port)
            if (p.all { it.isDigit() })
                return Triple("127.0.0.1:$p", "127.0.0.1", p.toInt())
            if (":" in p) {
                val idx = p.lastIndexOf(':')
                val host = p.substring(0, idx)
                val portStr = p.substring(idx + 1)
                // A non-numeric port after the colon falls back to the automatic loopback value.
                val pi = portStr.toIntOrNull() ?: return parseRpcPortalAuto(port)
                val h = if (host in setOf("", "0.0.0.0", "::")) "127.0.0.1" else host
                return Triple(p, h, pi)
            }
            return parseRpcPortalAuto(port)
        }
    }

    /**
     * Null means no password is set. Only load(), changePassword and applyServerPassword write it.
     */
    @Volatile
    private var pwHashInternal: String? = null
    /**
     * Reads as an empty string when no password is set.
     */
    val pwHash: String get() = pwHashInternal ?: ""

    /**
     * Like the other behavior setters, this saves immediately unless load() is running.
     */
    var showNodeTable: Boolean = false
        set(v) { field = v; if (!loading) save() }
    var startMinimized: Boolean = false
        set(v) { field = v; if (!loading) save() }

    /** easytier 网络参数:以 FieldSchema 默认值为底,由 load() 用持久化值覆盖。 */
    val net: MutableMap<String, Any?> =
        LinkedHashMap(FieldSchema.defaultValues())

    /**
     * "thirdparty" takes effect only when thirdHost is non-blank; see usingThirdParty.
     */
    var serverMode: String = "builtin"          // "builtin" | "thirdparty"
        set(mode) { field = mode; if (!loading) save() }
    /**
     * Only load() and setThirdParty change the protocol and host fields. Their private setters do
     * not save by themselves.
     */
    var builtinProto: String = "tcp"
        private set
    var builtinPort: Int = 12345
        set(v) { field = v; if (!loading) save() }
    var thirdProto: String = "tcp"
        private set
    var thirdHost: String = ""
        private set
    var thirdPort: Int = 12345
        private set
    var autoConnect: Boolean = true
        set(v) { field = v; if (!loading) save() }
    var startOnBoot: Boolean = true
        set(v) { field = v; if (!loading) save() }
    /** 心跳间隔(分钟),限制在 1..1440,仅在变化时落盘。 */
    var heartbeatIntervalMinutes: Int = 10
        set(v) {
            // During load the stored value is taken as is. Otherwise it is clamped, so 0 becomes 1
            // and 5000 becomes 1440, and it is saved only when the clamped value differs.
            if (loading) { field = v; return }
            val c = v.coerceIn(1, 1440)
            if (c != field) { field = c; save() }
        }

    /** 已应用的后台下发版本 */
    var pushVerApplied: String = ""
        private set
    /** 应用下发前 behavior+net 的本地快照(JSON 字符串),用于回滚 */
    var pushBackup: String = ""
        private set

    // load() 期间为 true:属性赋值不触发 save()
    private var loading = false

    /**
     * Every persisted field lives under its own key in this one private preferences file.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * The directory is created on first access. It holds proxy_supplement.toml, which
     * writeProxyToml rewrites.
     */
    val runtimeDir: File by lazy { File(context.filesDir, "runtime").apply { mkdirs() } }
    val logDir: File by lazy { File(context.filesDir, "log").apply { mkdirs() } }

    // 不在默认字段表中、但仍需从持久化恢复的键
    private val EXTRA_NET_KEYS = listOf(
        "net_server_servers", "net_server_rev", "net_server_batch",
        "net_server_ip"
    )

    /**
     * Kotlin runs initializers in textual order, so prefs and EXTRA_NET_KEYS must stay above this
     * block. load() runs first, so random network values are generated only when no usable stored
     * ones exist.
     */
    init { load(); ensureRandomNetwork() }

    fun hasPassword(): Boolean = !pwHashInternal.isNullOrEmpty()

    /**
     * Returns false for a blank password or one matching the current hash. Otherwise it stores the
     * new hash, saves and returns true.
     */
    fun applyServerPassword(plain: String): Boolean {
        val next = plain.trim()
        if (next.isEmpty()) return false
        if (Security.verifyPassword(next, pwHash)) return false
        pwHashInternal = Security.hashPassword(next)
        save()
        return true
    }

    /**
     * Hashes the argument as given, with no trimming or empty check, unlike applyServerPassword.
     */
    fun changePassword(newPw: String) {
        pwHashInternal = Security.hashPassword(newPw)
        save()
    }

    fun checkPassword(pw: String): Boolean {
        // load() maps an empty stored "pw" to null, so an empty stored password also passes.
        val h = pwHashInternal ?: return true  // 未设置密码 → 放行
        return Security.verifyPassword(pw, h)
    }

    /**
     * Regenerates both values when the name, compared in lower case, is blank, "default" or
     * "easytier", or when the secret is blank. "EasyTier" therefore also triggers it.
     */
    fun ensureRandomNetwork() {
        val name = (net["network_name"]?.toString() ?: "").trim()
        val secret = (net["network_secret"]?.toString() ?: "").trim()
        // 网络名为空/默认值,或密钥为空时,生成随机网络名与密钥
        val skip = setOf("", "default", "easytier")
        if (name.lowercase() in skip || secret.isEmpty()) {
            val r = SecureRandom()
            val nb = ByteArray(4)
            val sb = ByteArray(8)
            r.nextBytes(nb); r.nextBytes(sb)
            // 4 random bytes give 8 hex digits, so the name looks like "net-" plus 8 hex
            // characters. The secret is 16 hex characters.
            net["network_name"] = "net-" + nb.joinToString("") { "%02x".format(it) }
            net["network_secret"] = sb.joinToString("") { "%02x".format(it) }
            // A failure while saving is ignored. The generated values stay in memory.
            try { save() } catch (_: Exception) {}
        }
    }

    // ======================================================================
    // 持久化 / 分层合并
    // ======================================================================

    private fun load() {
        // While this is true, the property setters skip save(), so loading does not write each
        // field back.
        loading = true
        serverMode = prefs.getString("server_mode", "builtin") ?: "builtin"
        builtinProto = prefs.getString("builtin_proto", "tcp")!!
        builtinPort = prefs.getInt("builtin_port", 12345)
        thirdProto = prefs.getString("third_proto", "tcp")!!
        thirdHost = prefs.getString("third_host", "") ?: ""
        thirdPort = prefs.getInt("third_port", 12345)
        autoConnect = prefs.getBoolean("auto_connect", true)
        startMinimized = prefs.getBoolean("start_minimized", false)
        startOnBoot = prefs.getBoolean("start_on_boot", true)
        showNodeTable = prefs.getBoolean("show_node_table", false)
        // Because loading is set, an out-of-range stored value is not clamped here.
        heartbeatIntervalMinutes = prefs.getInt("heartbeat_interval_min", 10)
        pushVerApplied = prefs.getString("push_ver_applied", "") ?: ""
        pushBackup = prefs.getString("push_backup", "") ?: ""
        val pw = prefs.getString("pw", null)
        // save() writes "" when no password exists, so empty means unset.
        pwHashInternal = if (pw.isNullOrEmpty()) null else pw
        val netJson = prefs.getString("net_json", null)
        // When net_json is absent or empty, `net` keeps the schema defaults it got at
        // construction.
        if (!netJson.isNullOrEmpty()) {
            try {
                val m = JSONObject(netJson)
                // 以 defaultValues 为底,叠已持久化的用户值
                val loaded = LinkedHashMap<String, Any?>(FieldSchema.defaultValues())
                for (k in m.keys()) {
                    // Stored keys that are neither schema fields nor EXTRA_NET_KEYS are dropped on
                    // load.
                    if (k in loaded || k in EXTRA_NET_KEYS) loaded[k] = fromJson(m.get(k))
                }
                // 持久化值等于下列值时,改用 schema 中的默认值
                val drift = mapOf(
                    "default_protocol" to "tcp",
                    "p2p_only" to false,
                    "need_p2p" to false,
                    "use_smoltcp" to false
                )
                // These four keys never keep the listed stored value across a load. Each is
                // replaced by its schema default, or by null if the schema lacks the key.
                for ((k, v) in drift) if (loaded[k] == v) {
                    loaded[k] = FieldSchema.BY_KEY[k]?.default
                }
                // `net` is replaced only after the whole JSON has parsed. A parse failure leaves
                // the defaults in place.
                net.clear()
                net.putAll(loaded)
            } catch (_: Exception) { /* 损坏则用默认值 */ }
        }
        loading = false
    }

    /**
     * Writes every field in one editor. apply() commits in memory at once and writes to disk in
     * the background.
     */
    fun save() {
        val netJson = JSONObject()
        // Takes the same lock on `net` as the apply* methods and the buildToml snapshot, so the
        // map is not changed mid-copy.
        synchronized(net) { for ((k, v) in net) netJson.put(k, toJson(v)) }
        prefs.edit()
            .putString("server_mode", serverMode)
            .putString("builtin_proto", builtinProto)
            .putInt("builtin_port", builtinPort)
            .putString("third_proto", thirdProto)
            .putString("third_host", thirdHost)
            .putInt("third_port", thirdPort)
            .putBoolean("auto_connect", autoConnect)
            .putBoolean("start_minimized", startMinimized)
            .putBoolean("start_on_boot", startOnBoot)
            .putBoolean("show_node_table", showNodeTable)
            .putInt("heartbeat_interval_min", heartbeatIntervalMinutes)
            .putString("push_ver_applied", pushVerApplied)
            .putString("push_backup", pushBackup)
            .putString("pw", pwHashInternal ?: "")
            .putString("net_json", netJson.toString())
            .apply()
    }

    // ======================================================================
    // 后台配置下发
    // ======================================================================

    fun backupBehaviorJson(): JSONObject = JSONObject().apply {
        // These are the three keys rollbackPush looks for in the snapshot's "behavior" object.
        put("show_node_table", showNodeTable)
        put("auto_connect", autoConnect)
        put("heartbeat_interval_min", heartbeatIntervalMinutes)
    }

    /**
     * A key absent from `net` is written as JSON null.
     */
    fun backupNetKeyJson(k: String): JSONObject = JSONObject().apply { put(k, toJson(net[k])) }

    fun buildToml(): String {
        // 快照字段,避免迭代中途被改
        val cfg: Map<String, Any?> = synchronized(net) { HashMap(net) }
        val b = StringBuilder()
        buildTomlStr(b, "instance_name", "ydzw")
        // With no hostname set, the device manufacturer and model are used, e.g. "Acme Phone1".
        val def = (Build.MANUFACTURER + " " + Build.MODEL).trim()
        val hn = (cfg["hostname"]?.toString() ?: "").trim()
        buildTomlStr(b, "hostname", hn.ifEmpty { def })
        buildTomlStr(b, "ipv4", cfg["ipv4"]?.toString() ?: "")
        buildTomlStr(b, "ipv6", cfg["ipv6"]?.toString() ?: "")
        buildTomlList(b, "listeners", (cfg["listeners"] as? List<*>)?.map { (it?.toString() ?: "").trim() }?.filter { it.isNotEmpty() } ?: emptyList())
        // Some values in this TOML are fixed and ignore `net`: instance_name, mapped_listeners,
        // dhcp, rpc_portal, no_tun, use_smoltcp, relay_network_whitelist, default_protocol and
        // relay_all_peer_rpc.
        b.append("mapped_listeners = []\n")
        buildTomlBool(b, "dhcp", false)
        buildTomlStr(b, "rpc_portal", "127.0.0.1:15888")
        buildTomlWriteTopList(cfg, b, "stun_servers", "stun_servers")
        buildTomlWriteTopList(cfg, b, "exit_nodes", "exit_nodes")
        // socks5_proxy 只写非空
        buildTomlStr(b, "socks5_proxy", (cfg["socks5"]?.toString() ?: "").trim())
        // peers() reads `net` under its own lock, not from the cfg snapshot.
        for (uri in peers()) b.append("[[peer]]\nuri = \"").append(buildTomlEsc(uri)).append("\"\n")
        // network_name/secret 只写非空
        val netname = (cfg["network_name"]?.toString() ?: "").trim()
        val netsecret = (cfg["network_secret"]?.toString() ?: "").trim()
        // The secret is written only inside a section that has a name.
        if (netname.isNotEmpty()) {
            b.append("[network_identity]\n")
            b.append("network_name = \"").append(buildTomlEsc(netname)).append("\"\n")
            if (netsecret.isNotEmpty()) b.append("network_secret = \"").append(buildTomlEsc(netsecret)).append("\"\n")
            b.append("\n")
        }
        // Only cidr is rendered here. mapped_cidr and allow appear only in the file from
        // writeProxyToml.
        val pnets = (cfg["proxy_networks"] as? List<*>) ?: emptyList<Any?>()
        for (pr in pnets) {
            val c = (toAnyMap(pr)["cidr"]?.toString() ?: "").trim()
            if (c.isNotEmpty()) b.append("[[proxy_network]]\ncidr = \"").append(buildTomlEsc(c)).append("\"\n")
        }

        b.append("[flags]\n")
        buildTomlBool(b, "no_tun", false)
        buildTomlBool(b, "use_smoltcp", false)
        // A missing or non-Boolean value falls back to the default shown, here true.
        buildTomlBool(b, "enable_encryption", (cfg["enable_encryption"] as? Boolean) ?: true)
        buildTomlBool(b, "enable_ipv6", (cfg["enable_ipv6"] as? Boolean) ?: true)
        buildTomlBool(b, "bind_device", (cfg["bind_device"] as? Boolean) ?: false)
        buildTomlStr(b, "relay_network_whitelist", "*")
        buildTomlStr(b, "default_protocol", "udp")
        // Clamped to 576..65535: 100 becomes 576, and a missing or non-numeric value gives 1360.
        buildTomlNum(b, "mtu", ((cfg["mtu"] as? Number)?.toInt() ?: 1360).coerceIn(576, 65535))
        buildTomlBool(b, "latency_first", (cfg["latency_first"] as? Boolean) ?: false)
        buildTomlBool(b, "enable_exit_node", (cfg["enable_exit_node"] as? Boolean) ?: false)
        buildTomlBool(b, "disable_p2p", (cfg["disable_p2p"] as? Boolean) ?: false)
        buildTomlBool(b, "relay_all_peer_rpc", false)
        buildTomlBool(b, "disable_udp_hole_punching", (cfg["disable_udp_hole"] as? Boolean) ?: false)
        buildTomlBool(b, "disable_tcp_hole_punching", (cfg["disable_tcp_hole"] as? Boolean) ?: false)
        buildTomlBool(b, "disable_sym_hole_punching", (cfg["disable_sym_hole"] as? Boolean) ?: false)
        buildTomlBool(b, "lazy_p2p", (cfg["lazy_p2p"] as? Boolean) ?: false)
        buildTomlBool(b, "need_p2p", (cfg["need_p2p"] as? Boolean) ?: false)
        buildTomlBool(b, "p2p_only", (cfg["p2p_only"] as? Boolean) ?: false)
        buildTomlBool(b, "enable_kcp_proxy", (cfg["enable_kcp_proxy"] as? Boolean) ?: false)
        buildTomlBool(b, "enable_quic_proxy", (cfg["enable_quic_proxy"] as? Boolean) ?: false)
        buildTomlBool(b, "accept_dns", (cfg["accept_dns"] as? Boolean) ?: false)
        val algo = (cfg["encryption_algorithm"]?.toString() ?: "").trim()
        if (algo.isNotEmpty()) buildTomlStr(b, "encryption_algorithm", algo)
        // compression:none/空 不写;否则首字母大写写入 data_compress_algo
        var comp = (cfg["compression"]?.toString() ?: "none").trim()
        if (comp.isNotEmpty() && comp != "none") {
            // Example: "zstd" is written as "Zstd".
            comp = if (comp.isNotEmpty()) comp[0].toString().uppercase() + comp.substring(1) else comp
            buildTomlStr(b, "data_compress_algo", comp)
        }
        buildTomlStr(b, "dev_name", (cfg["dev_name"]?.toString() ?: "").trim())
        return b.toString()
    }

    /**
     * Backslashes are escaped first, so the backslashes added for quotes are not doubled.
     */
    private fun buildTomlEsc(s: String): String = s.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * Returns the argument list, extra environment variables for the child process, and the host
     * and port for reaching its RPC API. Arguments come in this order: -r and -m, the peers,
     * schema-driven options, -n subnets, -c, then logging.
     */
    fun buildLaunch(port: Int): Triple<List<String>, Map<String, String>, Pair<String, Int>> {
        val a = ArrayList<String>()
        // 经子进程环境变量传入的参数
        val extraEnv = LinkedHashMap<String, String>()
        val rpcPortal = net["rpc_portal"]?.toString()
        // `port` is used only when rpc_portal is unset, "0" or unparsable.
        val rt = parseRpcPortal(rpcPortal, port)
        val apiAddr = rt.first
        val apiHost = rt.second
        val apiPort = rt.third
        a.add("-r"); a.add(apiAddr)
        val rawInstanceName = (net["instance_name"]?.toString() ?: "").trim()
        a.add("-m"); a.add(rawInstanceName.ifEmpty { "ydzw" })
        for (p in peers()) { a.add("-p"); a.add(p) }

        // 全协议转发的子网,循环结束后以 -n 追加
        val thinProxies = ArrayList<String>()
        // 其余子网规则写入补充 toml
        val proxyRules = ArrayList<Map<String, Any?>>()
        // These keys are read separately below or above, so the schema loop must not emit them a
        // second time.
        val skipKeys = setOf("rpc_portal", "instance_name", "extra_peers", "console_log_level", "file_log_level", "file_log_dir",
            "file_log_size", "file_log_count")
        for (f in FieldSchema.FIELDS) {
            val key = f.key
            if (key in skipKeys) continue  // 由下方专用逻辑处理
            // A key missing from `net` falls back to the field's schema default.
            val v = net[key] ?: f.default
            val cli = f.cli
            when (f.kind) {
                FieldKind.SWITCH -> {
                    val on = (v as? Boolean) == true
                    val neg = f.invertedFlag
                    // A cliOnly switch adds "--cli" with no value when on. A switch with invertedFlag adds
                    // "--neg true" when off. Any other switch adds "--cli true" when on, and
                    // nothing when off.
                    if (f.cliOnly) { if (on) buildLaunchLong(a, cli) }
                    else if (neg != null) { if (!on) buildLaunchOpt(a, neg, "true") }
                    else { if (on) buildLaunchOpt(a, cli, "true") }
                }
                FieldKind.SPIN -> {
                    // A non-numeric value emits nothing for this field.
                    val n = (v as? Number)?.toInt() ?: continue
                    // multi_thread_count 仅在 multi_thread 开启时传入
                    if (key == "multi_thread_count" && net["multi_thread"] != true) continue
                    buildLaunchOpt(a, cli, n.toString())
                }
                FieldKind.TEXT -> {
                    val sval = (v?.toString() ?: "").trim()
                    // A field with a short name is emitted as "-x value" instead of "--name
                    // value".
                    if (sval.isNotEmpty()) buildLaunchOpt(a, cli, sval, f.short)
                }
                FieldKind.COMBO -> {
                    // none/空 = 不写
                    val t = (v?.toString() ?: "").trim()
                    if (t.isNotEmpty() && t != "none") buildLaunchOpt(a, cli, t)
                }
                FieldKind.LIST -> {
                    // 每项一个参数
                    val items = v as? List<*> ?: continue
                    // A list gives one flag per non-blank item, e.g. two listeners give two
                    // repeated options.
                    for (it in items) { val s = (it?.toString() ?: "").trim(); if (s.isNotEmpty()) buildLaunchOpt(a, cli, s, f.short) }
                }
                FieldKind.PORTFWD -> {
                    // 每项一个 --port-forward,值为 easytier 规则串
                    val items = v as? List<*> ?: continue
                    // Rules that formatPortForward rejects (missing local or remote) are skipped.
                    for (it in items) { val rv = formatPortForward(toAnyMap(it)); if (rv.isNotEmpty()) { a.add("--port-forward"); a.add(rv) } }
                }
                FieldKind.PASSWORD -> {
                    // 有 env 名的密钥经环境变量传入,不出现在命令行
                    val t = (v?.toString() ?: "").trim()
                    if (t.isNotEmpty()) {
                        val ev = f.env
                        // A secret with an env name is passed only through extraEnv, which the
                        // caller must merge into the child's environment.
                        if (ev != null) extraEnv[ev] = t else buildLaunchOpt(a, cli, t)
                    }
                }
                FieldKind.PROXY -> {
                    // allow 为全协议的规则走 -n,其余规则写入 -c 补充 toml
                    val items = v as? List<*> ?: continue
                    for (it in items) {
                        val m = toAnyMap(it)
                        val cidr = (m["cidr"]?.toString() ?: "").trim()
                        if (cidr.isEmpty()) continue
                        val mapped = (m["mapped_cidr"]?.toString() ?: "").trim()
                        val allowRaw = m["allow"] as? List<*>
                        val allow = allowRaw?.map { it.toString() } ?: F_PROXY_ALL
                        val value = if (mapped.isNotEmpty()) "$cidr->$mapped" else cidr
                        if (allow.toSet() == F_PROXY_ALL.toSet()) thinProxies.add(value) else proxyRules.add(m)
                    }
                }
                else -> {}
            }
        }
        for (x in thinProxies) { a.add("-n"); a.add(x) }
        // -c is added only when the supplement file was written.
        writeProxyToml(proxyRules)?.let { a.add("-c"); a.add(it) }
        // 日志:console 恒开;file 仅在级别非 off 时写目录+大小+数量
        val lvl = (net["console_log_level"]?.toString() ?: "info").trim().ifEmpty { "info" }
        buildLaunchOpt(a, "console-log-level", lvl)
        val fileLogLevel = (net["file_log_level"]?.toString() ?: "off").trim()
        // File logging options are emitted only for a level other than blank or "off". Size and
        // count default to 100 and 10.
        if (fileLogLevel.isNotEmpty() && fileLogLevel != "off") {
            buildLaunchOpt(a, "file-log-level", fileLogLevel)
            val fileLogDir = net["file_log_dir"]?.toString().orEmpty()
            // A blank directory falls back to the app's own log directory.
            val dir = fileLogDir.trim().ifEmpty {
                logDir.absolutePath
            }
            buildLaunchOpt(a, "file-log-dir", dir)
            val sz = (net["file_log_size"] as? Number)?.toInt() ?: 100
            val cnt = (net["file_log_count"] as? Number)?.toInt() ?: 10
            buildLaunchOpt(a, "file-log-size", sz.toString())
            buildLaunchOpt(a, "file-log-count", cnt.toString())
        }
        return Triple(a, extraEnv, Pair(apiHost, apiPort))
    }

    private fun buildLaunchLong(a: ArrayList<String>, name: String) { a.add("--" + name) }

    /**
     * The short name, when given, wins: "-" + short, otherwise "--" + name. The value is passed
     * through toString.
     */
    private fun buildLaunchOpt(a: ArrayList<String>, name: String, value: Any, short: String? = null) {
        a.add(short?.let { "-" + it } ?: ("--" + name)); a.add(value.toString())
    }

    /** 把子网代理规则写成 proxy_network 块的 toml 文件,返回其 absolutePath(无规则或失败时 null)。 */
    private fun writeProxyToml(rules: List<Map<String, Any?>>): String? {
        // Rules with a blank cidr are skipped, so the file can end up with no blocks.
        if (rules.isEmpty()) return null
        val b = StringBuilder()
        for (r in rules) {
            val cidr = (r["cidr"]?.toString() ?: "").trim()
            if (cidr.isEmpty()) continue
            b.append("[[proxy_network]]\ncidr = \"").append(cidr).append("\"\n")
            val mapped = (r["mapped_cidr"]?.toString() ?: "").trim()
            if (mapped.isNotEmpty()) b.append("mapped_cidr = \"").append(mapped).append("\"\n")
            val allow = (r["allow"] as? List<*>)?.map { it.toString() } ?: F_PROXY_ALL
            // Example: allow ["tcp","udp"] renders as allow = ["tcp", "udp"].
            b.append("allow = [").append(allow.joinToString(", ") { "\"$it\"" }).append("]\n\n")
        }
        return try {
            // The same file is overwritten on each launch.
            val f = File(runtimeDir, "proxy_supplement.toml")
            f.outputStream().use { it.write(b.toString().toByteArray()) }
            // The file is readable and writable only by its owner and is not executable.
            f.setReadable(true, true); f.setWritable(true, true); f.setExecutable(false, true)
            f.absolutePath
        } catch (_: Exception) { null }
    }

    fun builtinServerUri(): String = "$builtinProto://vpn-server.example:$builtinPort"

    fun primaryServerUri(): String =
        if (usingThirdParty()) thirdServerUri() else builtinServerUri()

    /**
     * Entries that are not maps are dropped. Reads happen under the `net` lock.
     */
    val netServerServers: List<Map<String, Any?>>
        get() = synchronized(net) {
            @Suppress("UNCHECKED_CAST")
            val l = net["net_server_servers"] as? List<*> ?: return@synchronized emptyList<Map<String, Any?>>()
            l.filterIsInstance<Map<*, *>>().map { it as Map<String, Any?> }
        }
    /**
     * Reads 0 when unset or not numeric.
     */
    val netServerRev: Int get() = (net["net_server_rev"] as? Number)?.toInt() ?: 0
    val netServerBatch: String get() = (net["net_server_batch"]?.toString() ?: "")

    /** 应用后台下发的 net 字段;身份与 net_server_* 键不被覆盖,类型须与当前值一致。 */
    fun applyPushedNet(pushed: JSONObject?): Boolean {
        pushed ?: return false
        // Once a server-assigned IP is recorded, pushes may not change dhcp or ipv4.
        val hasIp = (this.net["net_server_ip"]?.toString() ?: "").trim().isNotEmpty()
        val keep = setOf("network_name", "network_secret", "network_auto",
            "net_server_rev", "net_server_batch", "net_server_ip")
        var changed = false
        for (k in pushed.keys()) {
            // Only keys already present in `net` can be pushed. Identity and net_server_* keys are
            // never overwritten.
            if (k !in this.net) continue
            if (k in keep) continue
            if (hasIp && k in setOf("dhcp", "ipv4")) continue  // 已有服务器分配 IP 时不覆盖
            if (k == "ipv4") { val vs = pushed.optString(k, "").trim(); if (vs.isEmpty() || ("/" in vs && !vs.endsWith("/32"))) continue }
            val cur = this.net[k]
            val v = fromJson(pushed.get(k)) ?: continue
            // Blank strings and empty lists never overwrite a current value.
            if (v is String && v.trim().isEmpty()) continue
            if (v is List<*> && v.isEmpty()) continue
            // The value is converted to the current value's type. Example: a current Int 1360 with
            // pushed 1400.0 becomes 1400. A current Boolean with pushed "true" gives null and is
            // skipped.
            val cast = when (cur) {
                is Boolean -> v as? Boolean
                is String -> v as? String
                is Int -> (v as? Number)?.toInt()
                is Long -> (v as? Number)?.toLong()
                is Double -> (v as? Number)?.toDouble()
                is List<*> -> v as? List<*>
                else -> v as? String
            }
            // Only real changes set the flag, and a single save runs after the loop.
            if (cast != null && cur != cast) { synchronized(this.net) { this.net[k] = cast }; changed = true }
        }
        if (changed) save()
        return changed
    }

    /** 应用服务器下发的网络身份;给出 ipv4 时同时关闭 dhcp 并设静态地址(无掩码补 /24)。 */
    fun applyNetCredential(name: String, secret: String, ipv4: String?): Boolean {
        val n = name.trim(); val s = secret.trim()
        // A blank name or secret rejects the whole call without touching `net`.
        if (n.isEmpty() || s.isEmpty()) return false
        var changed = false
        synchronized(net) {
            if ((net["network_name"]?.toString() ?: "") != n) { net["network_name"] = n; changed = true }
            if ((net["network_secret"]?.toString() ?: "") != s) { net["network_secret"] = s; changed = true }
            val ip = (ipv4 ?: "").trim()
            if (ip.isNotEmpty()) {
                val withMask = if ("/" in ip) ip else "$ip/24"
                if ((net["ipv4"]?.toString() ?: "") != withMask) { net["ipv4"] = withMask; changed = true }
                // Recorded whenever an ip is given. On its own it does not count as a change, so
                // it is saved only together with another change.
                net["net_server_ip"] = ip
                // Turning dhcp off here pairs with applyPushedNet, which then stops pushes from
                // changing dhcp and ipv4.
                if (net["dhcp"] != false) { net["dhcp"] = false; changed = true }
            }
        }
        if (changed) save()
        return changed
    }

    fun applyNetServers(servers: Any?): Boolean {
        val cleaned = ArrayList<Map<String, Any?>>()
        val seen = HashSet<String>()
        // Any other input type becomes an empty list, which clears a previously stored server
        // list.
        val list = when (servers) {
            is JSONArray -> (0 until servers.length()).map { servers.get(it) }
            is List<*> -> servers
            else -> emptyList<Any?>()
        }
        for (node in list) {
            val n = toAnyMap(node)
            if (n.isEmpty()) continue
            // The protocol is lowercased before de-duplication, so "TCP|h|443" and "tcp|h|443"
            // keep only the first entry.
            val proto = (n["proto"]?.toString() ?: "tcp").trim().lowercase()
            val host = (n["host"]?.toString() ?: "").trim()
            // The port must be numeric JSON. A string "443" reads as 0 and the entry is dropped.
            val port = (n["port"] as? Number)?.toInt() ?: 0
            if (host.isEmpty() || port !in 1..65535) continue
            val key = "$proto|$host|$port"
            if (key in seen) continue
            seen.add(key)
            cleaned.add(mapOf("proto" to proto, "host" to host, "port" to port))
        }
        // Compared as ordered triples, so a pure reordering counts as a change and is saved.
        val old = netServerServers.map { it["proto"] to (it["host"] to it["port"]) }
        val new = cleaned.map { it["proto"] to (it["host"] to it["port"]) }
        if (old == new) return false
        synchronized(net) { net["net_server_servers"] = cleaned }
        save()
        return true
    }

    /**
     * A null backup stores an empty snapshot, which rollbackPush cannot parse.
     */
    fun markPushApplied(pushVer: String, backup: JSONObject?) {
        pushVerApplied = pushVer
        pushBackup = backup?.toString() ?: ""
        save()
    }

    /** 用 pushBackup 快照恢复下发前的 behavior 与 net 值,并清除下发记录。 */
    fun rollbackPush(): Boolean {
        // Returns false without touching anything when no push is recorded.
        if (pushVerApplied.isEmpty()) return false
        var changed = false
        try {
            // A snapshot that fails to parse still leads to the push record being cleared below.
            val b = JSONObject(pushBackup)
            val beh = b.optJSONObject("behavior") ?: JSONObject()
            // These setters save on each assignment because loading is false.
            if (beh.has("show_node_table")) beh.optBoolean("show_node_table").let { if (it != showNodeTable) { showNodeTable = it; changed = true } }
            if (beh.has("auto_connect")) beh.optBoolean("auto_connect").let { if (it != autoConnect) { autoConnect = it; changed = true } }
            if (beh.has("heartbeat_interval_min")) {
                // Without a stored value the interval becomes 120. The setter clamps it and saves,
                // but this does not mark the rollback as changed.
                heartbeatIntervalMinutes = beh.optInt("heartbeat_interval_min", 120)
            }
            val netBackup = b.optJSONObject("net") ?: JSONObject()
            if (netBackup.length() > 0) {
                for (k in netBackup.keys()) {
                    // Only keys still present in `net` are restored. Nested objects and arrays
                    // come back as maps and lists.
                    if (k in net) net[k] = fromJson(netBackup.get(k))
                }
                // Any non-empty net backup reports a change, even if the values were already
                // equal.
                changed = true
            }
        } catch (_: Exception) {}
        pushVerApplied = ""; pushBackup = ""; save()
        return changed
    }

    fun serverDisplay(): String = if (usingThirdParty()) "第三方服务器" else "内置服务器"

    /**
     * Does not switch serverMode. usingThirdParty also needs that mode.
     */
    fun setThirdParty(proto: String, host: String, port: Int) {
        thirdProto = proto; thirdHost = host; thirdPort = port; save()
    }

    fun thirdServerUri(): String {
        val h = thirdHost.trim()
        // A host that already contains "://" is used verbatim as the whole URI, ignoring proto and
        // port.
        if ("://" in h) return h
        return "$thirdProto://$h:$thirdPort"
    }

    fun usingThirdParty(): Boolean = serverMode == "thirdparty" && thirdHost.trim().isNotEmpty()

    // ======================================================================
    // 节点列表
    // ======================================================================

    private fun peers(): List<String> {
        // The primary server URIs come first. extra_peers follow in order, with blank entries and
        // duplicates dropped.
        val uris = mutableListOf<String>()
        if (usingThirdParty()) uris.add(thirdServerUri())
        else uris.addAll(builtinServerUris())
        val tail = synchronized(net) { net["extra_peers"] as? List<*> } ?: emptyList<Any?>()
        for (t in tail) { val u = (t?.toString() ?: "").trim(); if (u.isNotEmpty() && u !in uris) uris.add(u) }
        return uris
    }

    /** 内置服务器 uri(去重);tcp 节点同时展开为 tcp 与 udp。无有效下发项时回退到 builtinServerUri()。 */
    fun builtinServerUris(): List<String> {
        val srv = netServerServers
        if (srv.isNotEmpty()) {
            val uris = mutableListOf<String>()
            val seen = mutableSetOf<String>()
            for (it in srv) {
                val proto = (it["proto"]?.toString() ?: "tcp").trim().lowercase().ifEmpty { "tcp" }
                // A missing host falls back to the built-in host name. A blank host is dropped.
                val host = (it["host"]?.toString() ?: "vpn-server.example").trim()
                val port = (it["port"] as? Number)?.toInt() ?: 12345
                if (host.isEmpty() || port !in 1..65535) continue
                val protos = if (proto == "tcp") listOf("tcp", "udp") else listOf(proto)
                for (p in protos) { val u = "$p://$host:$port"; if (seen.add(u)) uris.add(u) }
            }
            // When every entry is invalid, the single built-in URI is used.
            if (uris.isNotEmpty()) return uris
        }
        return listOf(builtinServerUri())
    }

    // ======================================================================
    // TOML 渲染辅助
    // ======================================================================

    private fun buildTomlBool(b: StringBuilder, k: String, v: Boolean) { b.append("$k = ${v}\n") }

    /**
     * An empty list writes nothing, so the key is left out of the TOML.
     */
    private fun buildTomlList(b: StringBuilder, k: String, values: List<String>) {
        if (values.isEmpty()) return
        b.append("$k = ${values.joinToString(",", "[", "]") { "\"" + buildTomlEsc(it) + "\"" }}\n")
    }

    private fun buildTomlNum(b: StringBuilder, k: String, v: Number) { b.append("$k = $v\n") }

    /**
     * Empty strings are left out of the TOML entirely.
     */
    private fun buildTomlStr(b: StringBuilder, k: String, v: String) {
        if (v.isNotEmpty()) b.append("$k = \"" + buildTomlEsc(v) + "\"\n")
    }

    private fun buildTomlWriteTopList(cfg: Map<String, Any?>, b: StringBuilder, key: String, tomlKey: String) {
        val l = cfg[key] as? List<*> ?: return
        // 过滤空项
        val items = l.map { (it?.toString() ?: "").trim() }.filter { it.isNotEmpty() }
        buildTomlList(b, tomlKey, items)
    }

    // ======================================================================
    // JSON ↔ 值
    // ======================================================================

    private fun fromJson(o: Any?): Any? = when (o) {
        // JSON null becomes Kotlin null. Objects and arrays are converted recursively into
        // LinkedHashMap and MutableList.
        JSONObject.NULL -> null
        is JSONObject -> {
            val m = LinkedHashMap<String, Any?>(); for (k in o.keys()) m[k] = fromJson(o.get(k)); m
        }
        is JSONArray -> MutableList(o.length()) { fromJson(o.get(it)) }
        else -> o
    }

    /**
     * Anything other than a map or JSON object yields an empty map, so callers simply find no
     * fields.
     */
    private fun toAnyMap(o: Any?): Map<String, Any?> = when (o) {
        is Map<*, *> -> @Suppress("UNCHECKED_CAST") (o as Map<String, Any?>)
        is JSONObject -> {
            @Suppress("UNCHECKED_CAST")
            val m = fromJson(o) as? Map<String, Any?>
            m ?: emptyMap()
        }
        else -> emptyMap()
    }

    /** 任意值 → JSON(Map/List/标量递归)。 */
    internal fun toJson(o: Any?): Any = when (o) {
        // The inverse of fromJson: null becomes JSON null, and maps and lists are converted
        // recursively. Other values are passed to org.json unchanged.
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().apply { for ((k, v) in o) put(k.toString(), toJson(v)) }
        is List<*> -> JSONArray().apply { for (v in o) put(toJson(v)) }
        else -> o
    }
}
