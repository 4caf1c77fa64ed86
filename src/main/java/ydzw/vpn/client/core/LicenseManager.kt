/*
 * Runs the device's licence lifecycle: it activates a key with the licence server, refreshes it by
 * heartbeat, works out an offline state when the server cannot be reached, and keeps the result in
 * SharedPreferences. Every reply that can change the licence must pass verifySigned, which checks
 * an Ed25519 signature over a canonical re-serialization of the data block. applyData then copies
 * the licence fields, network config, push config and update info, and saves them. Times are epoch
 * seconds held as Double, and expiresAt and lastCheck drive isAllowed, the 12-hour grace window
 * and daysRemaining. Every network method blocks the calling thread.
 */
package ydzw.vpn.client.core

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.vpn.client.Branding
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.util.encoders.Hex
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max

/** 授权核心：激活 / 心跳 / 离线宽限（GRACE = 12h），授权服务器下发组网配置。 */
class LicenseManager(private val context: Context) {

    /**
     * Reading isAllowed can change this to EXPIRED, so a plain property read can move the licence
     * state.
     */
    var state: LicenseState = LicenseState.UNACTIVATED
        private set
    var licenseKey = ""; private set
    var token = ""; private set
    var plan = ""; private set
    /**
     * Epoch seconds, where 0 means no expiry; save stores it as a Long, so any fractional seconds
     * are lost after a reload.
     */
    var expiresAt = 0.0; private set
    var issuedAt = 0.0; private set
    /**
     * Set to now on each applied signed reply; recomputeOfflineState measures the grace window
     * from this value.
     */
    var lastCheck = 0.0; private set
    var message = ""; private set          // 最近一次服务端返回 / 失败原因

    // 授权下发的组网配置（来自已验签的 data 块）
    var netName = ""; private set
    var netSecret = ""; private set
    /**
     * At least 1 whenever the server delivers a valid net_config; it stays 0 if none has ever been
     * stored.
     */
    var netRev = 0; private set
    var netBatch = ""; private set
    var netVirtualIp = ""; private set
    var netServersJson = ""; private set    // 规范化的节点列表 JSON：[{proto,host,port},...]
    // 服务端下发的自定义产品名；空串=未下发
    var productName = ""; private set
    var updateInfo: JSONObject? = null; private set  // 最近一次授权回执带回的新版信息（update 块），缺失时为 null

    /** 设备稳定标识、名称与短码。 */
    val deviceCode: String
    /**
     * activate compares this with the device_id bound in the signed activation reply.
     */
    val deviceId: String
    val deviceName: String
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * A single client shared by every request; calls use execute(), so each one blocks for up to
     * 12 seconds per phase.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .writeTimeout(12, TimeUnit.SECONDS)
        .build()

    /**
     * Load the stored licence at construction, so state reflects the saved token and times without
     * any network call.
     */
    init {
        deviceId = Security.deviceId(context)
        deviceName = Security.deviceName(context)
        deviceCode = Security.deviceShortCode(context)
        load()
    }

    val isAllowed: Boolean
        get() {
            if (state != LicenseState.ACTIVE && state != LicenseState.GRACE) return false
            // An expiry in the past wins even in ACTIVE or GRACE, and the state is switched to
            // EXPIRED as a side effect.
            if (expiresAt > 0 && now() >= expiresAt) { state = LicenseState.EXPIRED; return false }
            return true
        }

    fun daysRemaining(): Int? {
        if (expiresAt <= 0) return null
        val sec = expiresAt - now()
        // Days are rounded down and then 1 is added: 90000 s left gives 1+1 = 2, and 100 s left
        // gives 1. After expiry the negative value is clamped to 0, so the result is 1.
        return max(0, Math.floorDiv(sec.toLong(), 86400L).toInt()) + 1
    }

    fun statusText(): String = state.text()

    // ── 激活 ──
    fun activate(key: String): Pair<Boolean, String> {
        val trimmedKey = key.trim()
        if (trimmedKey.isEmpty()) return false to "请输入授权码（卡密）"
        // Kept so a failed request or a rejected status code can restore the earlier state instead
        // of leaving ACTIVATING.
        val before = state
        state = LicenseState.ACTIVATING
        return try {
            val (code, body) = post("$apiBase/activate", deviceBody("license_key" to trimmedKey, "product" to ""))
            if (code !in 200..299) {
                val msg = extractErrorMessage(body, code)
                // A failed activation leaves the licence in the state it had before the attempt.
                state = before
                return false to msg
            }
            // Throws when data or sig is missing or the signature fails; the catch below then
            // restores the earlier state.
            val root = verifySigned(JSONObject(body))
            val boundDevice = root.optString("device_id", "")
            // An empty device_id is accepted; only a different non-empty ID blocks the licence.
            if (boundDevice.isNotEmpty() && boundDevice != deviceId) {
                state = LicenseState.BLOCKED
                return false to "该授权已绑定其他设备"
            }
            applyData(root)
            // applyData may have set EXPIRED or REVOKED; in that case the server's msg is
            // returned, or the state text when msg is empty.
            if (state == LicenseState.ACTIVE) true to "激活成功" else false to (message.ifEmpty { "当前授权状态：${state.text()}" })
        } catch (e: Exception) {
            state = before
            false to "无法连接授权服务器：${e.message}"
        }
    }

    // ── 检查新版本（{apiBase}/update，带签名回执校验）──
    // 返回签名校验通过的 update 块；无更新/校验失败/网络失败一律返回 null。
    // url 字段仅当以 https:// 开头才保留（否则直接丢弃该 url）。需在后台线程调用。
    fun checkUpdate(): JSONObject? {
        return try {
            val ver = Branding.APP_VERSION
            // Reports the current app version and platform so the server can decide whether a
            // newer build exists.
            val updUrl = apiBase + "/update?ver=" + URLEncoder.encode(ver, "UTF-8") + "&platform=android"
            val req = Request.Builder().url(updUrl)
                .header("User-Agent", "ydzw.vpn.client/$ver").get().build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                // An empty or non-JSON body makes the JSONObject constructor throw, and the outer
                // catch turns that into null.
                val rootJo = JSONObject(resp.body?.string() ?: "")
                if (!(rootJo.has("data") && rootJo.has("sig"))) return null
                val data = try { verifySigned(rootJo) } catch (_: Exception) { return null }
                if (!data.optBoolean("update", false)) return null
                // url 必须是 https:// 才保留；其它（含 http://）直接丢弃该字段
                val u = data.optString("url", "")
                // The URL is removed from the verified object after the signature check, so
                // callers only ever see an https URL or no URL.
                if (!u.startsWith("https://")) data.remove("url")
                data
            }
        } catch (_: Exception) { null }
    }

    // ── 拉授权码下发的客户端配置（带签名回执校验）──
    // POST {apiBase}/client-config：携带设备信息，返回验签通过的 data 块。
    // 非 2xx 或签名校验失败抛异常。需在后台线程调用。
    fun fetchClientConfig(): JSONObject {
        val (code, body) = post(
            "$apiBase/client-config",
            deviceBody("product" to "")
        )
        // Unlike the other fetches, failures here are thrown to the caller instead of being turned
        // into a default value.
        if (code !in 200..299) throw IllegalStateException("client-config HTTP $code")
        val root = JSONObject(body)
        return verifySigned(root)
    }

    // ── 拉「公告」（/api/notice）──
    // 响应须为签名 envelope {data, sig}，验签后返回 data.notices 各条原始字段。
    // 失败（网络错/非 2xx/验签失败/无 notices 字段）一律返回空列表。需在后台线程调用。
    fun fetchNotices(): List<JSONObject> {
        return try {
            val url = "https://license.example/api/notice".trimEnd('/')
            val req = Request.Builder().url(url).header("User-Agent", "ydzw.vpn.client/${Branding.APP_VERSION}").get().build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return emptyList()
                val root = JSONObject(resp.body?.string() ?: "")
                if (!root.has("data") || !root.has("sig")) return emptyList()   // 必须是签名 envelope
                val data = verifySigned(root)            // 验签 + 取 data 块（含 notices 数组）
                // Array entries that are not objects are dropped silently by the mapNotNull below.
                val arr = data.optJSONArray("notices") ?: return emptyList()
                (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
            }
        } catch (_: Exception) { emptyList() }
    }

    // ── 解析节点列表 ──
    // 将已规范化的 netServersJson 解析为 List<Map<"proto"|"host"|"port">>；无则空列表（失败不崩）
    val netServers: List<Map<String, Any?>>
        get() {
            // Reads the JSON already cleaned by cleanServersJson. Non-object entries are skipped,
            // an empty proto becomes tcp, and port keeps whatever raw value was stored.
            if (netServersJson.isEmpty()) return emptyList()
            return try {
                val arr = JSONArray(netServersJson)
                val out = mutableListOf<Map<String, Any?>>()
                for (i in 0 until arr.length()) {
                    val s = arr.opt(i) as? JSONObject ?: continue
                    out += mapOf(
                        "proto" to s.optString("proto").ifEmpty { "tcp" },
                        "host" to s.optString("host"),
                        "port" to s.opt("port")
                    )
                }
                out
            } catch (_: Exception) { emptyList() }
        }

    // ── 心跳 ──
    fun heartbeat(): Pair<Boolean, String> {
        // Without a token, nothing is sent and the state is reset to UNACTIVATED.
        if (token.isEmpty()) { state = LicenseState.UNACTIVATED; return false to "尚未激活" }
        try {
            val (code, body) = post("$apiBase/heartbeat", deviceBody("token" to token, "license_key" to licenseKey))
            // A body that is not JSON becomes an empty object, so the non-2xx path below falls
            // through to the generic message.
            val obj = try { JSONObject(body) } catch (_: Exception) { JSONObject() }
            if (code !in 200..299) {
                // A signed error reply is trusted and applied, for example a revoked status, but
                // the heartbeat still reports failure.
                if (obj.has("data") && obj.has("sig")) {
                    return try {
                        val data = verifySigned(obj)
                        applyData(data)
                        false to (data.optString("msg").ifEmpty { statusText() })
                    } catch (_: Exception) {
                        state = LicenseState.BLOCKED; save(); false to "授权响应验签失败，已锁定"
                    }
                }
                // An unsigned non-2xx reply blocks the licence. The server's msg is shown when
                // present, otherwise the generic text.
                val msg = if (obj.has("msg")) obj.optString("msg") else "授权校验失败"
                state = LicenseState.BLOCKED; message = msg.ifEmpty { "授权校验失败" }; save()
                return false to message
            }
            // A 2xx reply that fails verification is treated like tampering: the state becomes
            // BLOCKED and is saved.
            val data = try { verifySigned(obj) } catch (_: Exception) { state = LicenseState.BLOCKED; save(); return false to "授权响应验签失败，已锁定" }
            applyData(data)
            return (state == LicenseState.ACTIVE) to message.ifEmpty { state.text() }
        } catch (e: Exception) {
            // Network errors fall back to local timing, so a heartbeat within 12 hours of the last
            // good check still returns true as GRACE.
            recomputeOfflineState()
            val ok = state == LicenseState.ACTIVE || state == LicenseState.GRACE
            return ok to "授权服务器不可达（${state.text()}）：${e.message}"
        }
    }

    fun deactivate() {
        // Clears every persisted licence and network field; productName and updateInfo are left as
        // they are.
        licenseKey = ""; token = ""; plan = ""; expiresAt = 0.0; issuedAt = 0.0; lastCheck = 0.0
        netName = ""; netSecret = ""; netRev = 0; netBatch = ""; netVirtualIp = ""; netServersJson = ""
        state = LicenseState.UNACTIVATED; message = ""; save()
    }

    // ── 解绑：通知服务器释放本设备，然后清空本地授权（{apiBase}/unbind）──
    // 服务器确认（2xx 且 ok）后才清空本地授权（deactivate）；服务器不可达/拒绝则本地授权保留。
    // 返回 (ok, 消息)：ok=true 表示服务器已释放且本地已清空。需在后台线程调用。
    fun unbind(): Pair<Boolean, String> {
        if (licenseKey.isEmpty()) return false to "尚未激活，无需解绑"
        return try {
            val (code, body) = post(
                "$apiBase/unbind",
                deviceBody("license_key" to licenseKey, "product" to "")
            )
            val obj = try { JSONObject(body) } catch (_: Exception) { JSONObject() }
            // Local data is only cleared when the status is 2xx and the body also has ok set to
            // true.
            if (code !in 200..299 || !obj.optBoolean("ok")) {
                val msg = obj.optString("msg").ifEmpty { "解绑失败（HTTP $code）" }
                return false to msg   // 服务器未确认释放 → 本地不清空，授权保留
            }
            // 服务器已释放 → 清空本地授权
            deactivate()
            true to (obj.optString("msg").ifEmpty { "已解绑" })
        } catch (e: Exception) {
            // 网络/解析失败：不删本地
            false to "解绑请求失败：${e.message}"
        }
    }

    // ── 解析签名 data 块并写入字段 ──
    private fun applyData(data: JSONObject) {
        // A missing or empty license_key keeps the key already held, so heartbeat replies need not
        // repeat it.
        licenseKey = data.optString("license_key", licenseKey).ifEmpty { licenseKey }
        // A missing token becomes empty, which makes the next heartbeat report UNACTIVATED without
        // contacting the server.
        token = data.optString("token", "")
        plan = data.optString("plan", "")
        issuedAt = data.optDouble("issued_at", now())
        expiresAt = data.optDouble("expires_at", 0.0)
        lastCheck = now()
        val st = data.optString("status", "active")
        // The order matters. REVOKED beats everything, a past local expiry beats the status
        // string, and any other status, unknown ones included, means ACTIVE. For example, status
        // "active" with expires_at in the past gives EXPIRED.
        state = when {
            st == REVOKED -> LicenseState.REVOKED
            expiresAt > 0 && now() >= expiresAt -> LicenseState.EXPIRED
            st == EXPIRED -> LicenseState.EXPIRED
            else -> LicenseState.ACTIVE
        }
        message = data.optString("msg", "")
        // Network and push config are applied before save so that both reach storage in the same
        // write.
        applyNetConfig(data)
        // 签名 data 中的远端推送配置（push_config / push_config_ver）
        applyPushConfig(data)
        // 自定义产品名：缺失/空则保留上次值
        productName = data.optString("product_name", "").ifEmpty { productName }
        // 新版信息：签名 data 中的 update 块，缺失时置 null；主动检查见 checkUpdate()
        updateInfo = data.optJSONObject("update")
        save()
    }

    // 把签名 data 里的 push_config（JSON 串）与其 ver 交给 VpnController；
    // 两者皆空时传 null 清除，仅 ver 非空时不做处理；push_config 不是合法 JSON 时忽略。
    private fun applyPushConfig(data: JSONObject) {
        val raw = data.optString("push_config", "").trim()
        val ver = data.optString("push_config_ver", "").trim()
        // Empty push_config with empty ver clears the push state; empty push_config with a
        // non-empty ver leaves the current push state untouched.
        if (raw.isEmpty()) {
            if (ver.isEmpty()) {
                VpnController.applyServerPush(null, null)
            }
            return
        }
        // An invalid JSON string here is ignored and leaves the current push state untouched.
        val pushObj = try { JSONObject(raw) } catch (_: Exception) { return }   // 非 JSON → 无推送配置
        VpnController.applyServerPush(pushObj, ver.ifEmpty { null })
    }

    // 把服务器下发的组网字段写入本地
    private fun applyNetConfig(data: JSONObject) {
        val net = data.optJSONObject("net_config")
        if (net != null) {
            val name = net.optString("network_name"); val secret = net.optString("network_secret")
            // Both name and secret must be non-blank. Otherwise the whole net_config block is
            // skipped and the stored network fields are kept.
            if (!(name.isBlank() || secret.isBlank())) {
                netName = net.optString("network_name")
                netSecret = net.optString("network_secret")
                netRev = max(1, net.optInt("rev", 1))
                netBatch = net.optString("batch", "")
                // A virtual_ip inside net_config is only used when the block is valid; a top-level
                // virtual_ip applied afterwards overrides it.
                if (net.has("virtual_ip")) netVirtualIp = net.optString("virtual_ip", "").trim()
                if (net.has("servers")) netServersJson = cleanServersJson(net.optJSONArray("servers"))
            }
        }
        if (data.has("virtual_ip")) netVirtualIp = data.optString("virtual_ip", "").trim()
    }


    // 规范化节点列表 JSON（servers 字段）：每项 {proto,host,port}；丢弃非法项，按 proto|host|port 去重，保序。
    // servers 缺失返回 ""；否则返回清洗后的 JSON 数组（可能为 "[]"）。
    private fun cleanServersJson(servers: JSONArray?): String {
        if (servers == null) return ""
        val out = JSONArray()
        val seen = mutableSetOf<String>()   // 已收纳的 proto|host|port，去重
        for (i in 0 until servers.length()) {
            val s = servers.optJSONObject(i) ?: continue
            // Proto is trimmed and lowercased, so "TCP" and "tcp" count as the same entry.
            val proto = s.optString("proto", "tcp").trim().lowercase()
            val protoCanon = proto.ifEmpty { "tcp" }
            val host = s.optString("host", "").trim()
            val portAny = s.opt("port")
            // A string port such as "443" is accepted. A port of 70000, "abc" or a missing port
            // gives 0 or an out-of-range value, and the entry is dropped.
            val portInt = portAny?.toString()?.toIntOrNull() ?: 0   // 解析失败/缺失 → 0（丢弃）
            // host / port 质量过滤：host 必须非空，port 必须 1-65535，否则丢弃
            if (host.isEmpty() || portInt !in 1..65535) continue
            // Example: {host a, port "443"} and {proto "TCP", host a, port 443} both give the key
            // tcp|a|443, so only the first is kept.
            val key = "$protoCanon|$host|$portInt"
            if (key !in seen) {
                seen += key
                out.put(JSONObject().apply {
                    put("proto", protoCanon); put("host", host); put("port", portInt)
                })
            }
        }
        return out.toString()
    }

    // ── 复用包装：post + 设备身份 ──
    private fun deviceBody(vararg extra: Pair<String, String>): JSONObject {
        val o = JSONObject()
        // Every licence request carries the same identity fields; extra pairs are put last, so
        // they would override a key with the same name.
        o.put("app_id", "ydzw.vpn.client")
        o.put("app_version", Branding.APP_VERSION)
        o.put("device_id", deviceId)
        o.put("device_name", deviceName)
        o.put("hw", Security.hwProfile())   // 设备硬件指纹
        extra.forEach { (k, v) -> o.put(k, v) }
        return o
    }

    /**
     * Prefers msg, then message, then a text with the status code; a body that is not JSON gives
     * the activation-failure text.
     */
    private fun extractErrorMessage(body: String, code: Int): String =
        try { val o = JSONObject(body); o.optString("msg", o.optString("message", "服务器返回 $code")) } catch (_: Exception) { "激活失败（HTTP $code）" }

    // ── 验签 ──
    private fun verifySigned(root: JSONObject): JSONObject {
        if (!root.has("data") || !root.has("sig")) throw IllegalArgumentException("响应格式不正确")
        val data = root.getJSONObject("data")
        val signature = Base64.decode(root.getString("sig"), Base64.DEFAULT)
        // The signature is checked over this re-serialization, not over the received bytes.
        // canonicalJson must reproduce the exact byte form the server signed, so any change to key
        // order, escaping or number format breaks verification of every reply.
        val canonical = canonicalJson(data).toByteArray(Charsets.UTF_8)
        // 候选公钥：内置公钥，外加可选的第二把（为空则不加）
        val pubHexes = mutableListOf("2dd03f4d7124034676120f83cdbf24f78ea62657203bf3df5d474fb169fc63bb")
        if ("".isNotEmpty()) pubHexes.add("")

        var ok = false
        // A fresh verifier is made for each candidate key, and the first key that verifies accepts
        // the reply.
        for (hex in pubHexes) {
            val verifier = Ed25519Signer()
            verifier.init(false, Ed25519PublicKeyParameters(Hex.decode(hex), 0))
            verifier.update(canonical, 0, canonical.size)
            if (verifier.verifySignature(signature)) { ok = true; break }
        }
        // Every caller relies on this exception to reject unsigned or altered data before
        // applyData touches any field.
        if (!ok) throw SecurityException("授权响应签名校验失败（可能为伪造服务器）")
        return data
    }

    // ── 规范化 JSON：键按字典序、紧凑分隔符、非 ASCII 原样保留 ──
    private fun canonicalJson(value: Any?): String {
        val sb = StringBuilder()
        writeCanonical(value, sb)
        return sb.toString()
    }

    private fun writeCanonical(value: Any?, sb: StringBuilder) {
        when (value) {
            // JSONObject.NULL values reach the else branch, and their toString also yields null.
            null -> sb.append("null")
            is Boolean -> sb.append(if (value) "true" else "false")
            is Int -> sb.append(value)
            is Long -> sb.append(value)
            is Double -> writeDouble(value, sb)
            is String -> writeJsonString(value, sb)
            is JSONObject -> {
                sb.append('{')
                // Keys are sorted by natural String order, and nested objects are sorted the same
                // way through recursion.
                val keys = value.keys().asSequence().toList().sorted()
                keys.forEachIndexed { i, k ->
                    if (i > 0) sb.append(',')
                    writeJsonString(k, sb)
                    sb.append(':')
                    // Int and Long values print without a decimal point, while a Double holding
                    // 5.0 prints as "5.0", so the parsed number type affects the signed bytes.
                    writeCanonical(value.get(k), sb)
                }
                sb.append('}')
            }
            is JSONArray -> {
                sb.append('[')
                for (i in 0 until value.length()) {
                    if (i > 0) sb.append(',')
                    writeCanonical(value.get(i), sb)
                }
                sb.append(']')
            }
            else -> sb.append(value.toString())
        }
    }

    // 整数值的 double 输出为 "N.0"；NaN/无穷输出 null
    private fun writeDouble(d: Double, sb: StringBuilder) {
        if (d.isNaN() || d.isInfinite()) { sb.append("null"); return }
        // Whole numbers below 1e15 print as "N.0", for example 3.0 gives "3.0". Anything else uses
        // Kotlin's Double.toString, for example 0.5 gives "0.5".
        if (d == floor(d) && !d.isInfinite() && abs(d) < 1e15) sb.append(d.toLong().toString()).append(".0") else sb.append(d.toString())
    }

    // 字符串序列化：逐 Char 输出，常见控制字符用短转义，其余 < 0x20 的输出 \uXXXX；
    // 非 ASCII 原样保留，/ 不转义。
    private fun writeJsonString(s: String, sb: StringBuilder) {
        sb.append('"')
        // Iterates UTF-16 chars, so surrogate pairs and other non-ASCII text are copied through
        // unchanged.
        for (ch in s) {
            when {
                ch == '"' -> sb.append("\\\"")
                ch == '\\' -> sb.append("\\\\")
                ch == '\n' -> sb.append("\\n")
                ch == '\r' -> sb.append("\\r")
                ch == '\t' -> sb.append("\\t")
                ch == '\b' -> sb.append("\\b")
                ch == '\u000C' -> sb.append("\\f")
                ch.code < 0x20 -> sb.append("\\u").append(ch.code.toString(16).padStart(4, '0'))
                else -> sb.append(ch)
            }
        }
        sb.append('"')
    }

    // ── 离线状态复核 + 持久化 ──
    private fun recomputeOfflineState(fromSerialize: Boolean = false, persist: Boolean = true) {
        // Uses only stored values and the clock; no server call is made here.
        if (token.isEmpty()) { state = LicenseState.UNACTIVATED; return }
        val n = now()
        if (expiresAt > 0 && n >= expiresAt) { state = LicenseState.EXPIRED; return }
        // With fromSerialize set, an unexpired token counts as ACTIVE without checking the grace
        // window.
        if (fromSerialize) { state = LicenseState.ACTIVE; return }
        // 上次校验 12 小时内为宽限期
        state = if (lastCheck > 0 && (n - lastCheck) <= 43200.0) LicenseState.GRACE else LicenseState.BLOCKED
        // load passes persist as false, so reading the stored licence never writes it back.
        if (persist) save()
    }

    private fun save() {
        // apply() writes asynchronously. State and message are not stored, because load rebuilds
        // state from the token and the times.
        prefs.edit()
            .putString("license_key", licenseKey).putString("token", token).putString("plan", plan)
            .putLong("expires_at", expiresAt.toLong()).putLong("issued_at", issuedAt.toLong())
            .putLong("last_check", lastCheck.toLong())
            .putString("net_name", netName).putString("net_secret", netSecret)
            .putInt("net_rev", netRev).putString("net_batch", netBatch)
            .putString("net_virtual_ip", netVirtualIp).putString("net_servers", netServersJson)
            .apply()
    }

    private fun load() {
        licenseKey = prefs.getString("license_key", "") ?: ""
        token = prefs.getString("token", "") ?: ""
        plan = prefs.getString("plan", "") ?: ""
        expiresAt = prefs.getLong("expires_at", 0).toDouble()
        issuedAt = prefs.getLong("issued_at", 0).toDouble()
        lastCheck = prefs.getLong("last_check", 0).toDouble()
        netName = prefs.getString("net_name", "") ?: ""
        netSecret = prefs.getString("net_secret", "") ?: ""
        netRev = prefs.getInt("net_rev", 0)
        netBatch = prefs.getString("net_batch", "") ?: ""
        netVirtualIp = prefs.getString("net_virtual_ip", "") ?: ""
        netServersJson = prefs.getString("net_servers", "") ?: ""
        // Since load passes fromSerialize as false, a restart never yields ACTIVE. The licence is
        // GRACE, BLOCKED or EXPIRED until a heartbeat or activation succeeds.
        if (token.isNotEmpty()) recomputeOfflineState(false, false) else state = LicenseState.UNACTIVATED
    }

    /**
     * Wall-clock seconds, so moving the device clock shifts both the expiry checks and the grace
     * checks.
     */
    private fun now(): Double = System.currentTimeMillis() / 1000.0

    /** 授权接口基址。 */
    private val apiBase: String
        get() = "https://license.example/api/license".trimEnd('/')


    /**
     * Returns the status and body for any status code without throwing on non-2xx; network
     * exceptions reach the caller, and each caller catches them itself.
     */
    private fun post(url: String, payload: JSONObject): Pair<Int, String> {
        val body = payload.toString().toRequestBody(JSON)
        val req = Request.Builder().url(url)
            .header("User-Agent", "ydzw.vpn.client/${Branding.APP_VERSION}")
            .post(body).build()
        http.newCall(req).execute().use { resp ->
            return resp.code to (if (resp.isSuccessful) resp.body?.string() ?: "" else resp.body?.string() ?: "")
        }
    }

    companion object {
        private const val PREFS = "ydzw_license"
        private const val MAX_BODY = 1L shl 20
        /**
         * Status strings matched against the data block's status field in applyData.
         */
        private const val ACTIVE = "active"; private const val EXPIRED = "expired"; private const val REVOKED = "revoked"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
