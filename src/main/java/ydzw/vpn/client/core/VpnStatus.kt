/*
 * Value snapshot of VPN state whose defaults describe a stopped client with no peers.
 */
package ydzw.vpn.client.core

data class VpnStatus(
    val state: VpnState = VpnState.STOPPED,
    val virtualIp: String = "",
    val hostname: String = "",
    val peerCount: Int = 0,
    val peers: List<PeerInfo> = emptyList(),
    val serverText: String = "",
    val error: String = "",
)
