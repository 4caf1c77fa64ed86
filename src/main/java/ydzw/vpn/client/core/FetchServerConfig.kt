package ydzw.vpn.client.core

/**
 * Any exception becomes null, so callers get null on any failure.
 */
private suspend fun fetchServerConfig() = runCatching { license.fetchClientConfig() }.getOrNull()
