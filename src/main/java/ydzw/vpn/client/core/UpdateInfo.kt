/*
 * Holds an update's version, url, notes, force flag, mode (default "manual") and sha256 text.
 */
package ydzw.vpn.client.core

data class UpdateInfo(
    val version: String = "",
    val url: String = "",
    val notes: String = "",
    val force: Boolean = false,
    val mode: String = "manual",
    val sha256: String = ""
)
