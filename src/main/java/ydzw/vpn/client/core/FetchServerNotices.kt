package ydzw.vpn.client.core

/**
 * Unlike fetchCfg, exceptions from fetchNotices reach the caller.
 */
internal suspend fun VpnController.fetchNotices() = license.fetchNotices()
