/*
 * Fetches the client config, returning null instead of throwing when the request fails.
 */
package ydzw.vpn.client.core

internal suspend fun VpnController.fetchCfg() = runCatching { license.fetchClientConfig() }.getOrNull()
