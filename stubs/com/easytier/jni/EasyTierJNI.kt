// Stand-in for the EasyTier native engine's JNI entry points (com.easytier.jni.EasyTierJNI), which
// CoreRunner calls. The native library can't be had here, so this keeps running instances in
// process. Every answer is computed from the TOML handed to runNetworkInstance (the shape
// AppConfig.buildToml writes); nothing is sent on the network.
//
// collectNetworkInfos(max) returns:
//   {"map": {"<instance_name>": {"running": true, "error_msg": "",
//     "my_node_info": {"hostname": "...", "virtual_ipv4": "<ipv4 as configured, or 10.126.126.N/24>",
//                      "network_name": "...", "peer_count": <peers>},
//     "peers": [{"uri": "...", "hostname": "<uri host>", "ipv4": "", "route": "<host:port>",
//                "proto": "<uri scheme>", "latency_ms": 0, "loss_rate": 0, "rx_bytes": 0, "tx_bytes": 0}]}}}
package com.easytier.jni

import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

object EasyTierJNI {
    private class Instance(
        val name: String,
        val hostname: String,
        val ipv4: String,
        val networkName: String,
        val peerUris: List<String>,
    ) {
        var tunFd: Int = -1
    }

    private val instances = LinkedHashMap<String, Instance>()

    @Volatile private var error: String = ""

    @JvmStatic
    fun lastError(): String = error

    /** Starts an instance from [toml]; 0 on success, -1 with [lastError] set otherwise. */
    @JvmStatic
    @Synchronized
    fun runNetworkInstance(toml: String): Int {
        val top = HashMap<String, String>()
        val identity = HashMap<String, String>()
        val peers = ArrayList<String>()
        var table = ""
        for ((n, raw) in toml.lines().withIndex()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            if (line.startsWith("[")) {
                table = line
                continue
            }
            val eq = line.indexOf('=')
            if (eq <= 0) return fail("TOML line ${n + 1}: expected key = value")
            val key = line.substring(0, eq).trim()
            val value = tomlString(line.substring(eq + 1).trim())
            when (table) {
                "" -> top[key] = value
                "[network_identity]" -> identity[key] = value
                "[[peer]]" -> if (key == "uri") peers += value
            }
        }
        val name = top["instance_name"].orEmpty()
        if (name.isEmpty()) return fail("instance_name missing in TOML")
        if (name in instances) return fail("instance $name already running")
        val ipv4 = top["ipv4"].orEmpty().ifEmpty { dhcpAddress() }
        instances[name] = Instance(name, top["hostname"].orEmpty(), ipv4, identity["network_name"].orEmpty(), peers)
        error = ""
        return 0
    }

    @JvmStatic
    @Synchronized
    fun deleteNetworkInstance(name: String): Int {
        if (instances.remove(name) == null) return fail("no instance named $name")
        return 0
    }

    /** The running instance names, comma separated ("" when none). */
    @JvmStatic
    @Synchronized
    fun listInstances(max: Int): String = instances.keys.take(max).joinToString(",")

    @JvmStatic
    @Synchronized
    fun setTunFd(name: String, fd: Int): Int {
        val inst = instances[name] ?: return fail("no running instance named $name")
        inst.tunFd = fd
        return 0
    }

    @JvmStatic
    @Synchronized
    fun collectNetworkInfos(max: Int): String {
        val map = JSONObject()
        for (inst in instances.values.take(max)) {
            val peers = JSONArray()
            for (uri in inst.peerUris) {
                val u = runCatching { URI(uri) }.getOrNull()
                val host = u?.host.orEmpty()
                peers.put(JSONObject()
                    .put("uri", uri)
                    .put("hostname", host)
                    .put("ipv4", "")
                    .put("route", if (u != null && u.port >= 0) "$host:${u.port}" else host)
                    .put("proto", u?.scheme.orEmpty())
                    .put("latency_ms", 0).put("loss_rate", 0).put("rx_bytes", 0).put("tx_bytes", 0))
            }
            val node = JSONObject()
                .put("hostname", inst.hostname)
                .put("virtual_ipv4", inst.ipv4)
                .put("network_name", inst.networkName)
                .put("peer_count", peers.length())
            map.put(inst.name, JSONObject()
                .put("running", true)
                .put("error_msg", "")
                .put("my_node_info", node)
                .put("peers", peers))
        }
        return JSONObject().put("map", map).toString()
    }

    private fun fail(message: String): Int {
        error = message
        return -1
    }

    /** The lowest host address in 10.126.126.0/24 not held by a running instance. */
    private fun dhcpAddress(): String {
        val used = instances.values.map { it.ipv4.substringBefore('/') }.toSet()
        val host = (1..254).first { "10.126.126.$it" !in used }
        return "10.126.126.$host/24"
    }

    /** A TOML basic string's content, unescaped; other values (bools, numbers, arrays) as written. */
    private fun tomlString(v: String): String {
        if (!v.startsWith("\"")) return v
        val out = StringBuilder()
        var i = 1
        while (i < v.length && v[i] != '"') {
            if (v[i] == '\\' && i + 1 < v.length) i++
            out.append(v[i])
            i++
        }
        return out.toString()
    }
}
