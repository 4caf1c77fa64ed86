/*
 * Polls the core's node-info and peer endpoints every 2 s on the IO dispatcher and passes the
 * results to VpnController. Polling stops after five consecutive empty polls.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** 每 2s 轮询核心的节点信息与对端列表；连续 5 次都取不到则视为核心已停止。 */
internal suspend fun CoroutineScope.startPollingLoop() {
    while (isActive) {
        var node: JSONObject? = null
        var peers: JSONArray? = null
        withContext(Dispatchers.IO) {
            node = pollFetch("/internal/node_info")?.let { runCatching { JSONObject(it) }.getOrNull() }
            peers = pollFetch("/internal/peers")?.let { runCatching { JSONArray(it) }.getOrNull() }
        }
        // A poll counts as empty only when both results are null. For example, a valid peer list
        // with unreadable node info still resets the streak.
        if (node == null && peers == null) {
            VpnController.emptyStreak++
            if (VpnController.emptyStreak >= 5) {
                // 连续 5 次（约 10s）核心不可达 → 视为已停止
                VpnController.onCoreSilent()
                break
            }
        } else {
            // Any data resets both counters, and applyNodeInfo may receive one null argument.
            VpnController.emptyStreak = 0
            VpnController.retryCount = 0
            VpnController.applyNodeInfo(node, peers)
        }
        delay(2000)
    }
}
