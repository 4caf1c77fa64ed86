/*
 * Holds one peer's address, hostname and connection figures as strings, with "-" when a figure is
 * unset, plus an isLocal flag.
 */
package ydzw.vpn.client.core

data class PeerInfo(
    val ipv4: String = "",
    val hostname: String = "",
    val route: String = "-",
    val proto: String = "-",
    val latency: String = "-",
    val upRate: String = "-",
    val downRate: String = "-",
    val loss: String = "-",
    val nat: String = "-",
    val rx: String = "-",
    val tx: String = "-",
    val isLocal: Boolean = false
)
