/*
 * Reads node info and the peer list from the core once and returns them as a pair.
 */
package ydzw.vpn.client.core

      // 启动后台信息轮询：
 internal suspend fun VpnController.startPollingInfo(): Pair<Any?, Any?> {
        val nodeInfo = core.nodeInfo()
       val peers = core.peerList()
       return nodeInfo to peers
   }
