package ydzw.vpn.client.core

/**
 * Unlike fetchServerConfig, exceptions from fetchNotices reach the caller.
 */
private suspend fun fetchServerNotices() = license.fetchNotices()
