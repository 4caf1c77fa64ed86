package ydzw.vpn.client.core

/**
 * Exceptions from checkUpdate are not caught here and reach the caller.
 */
private suspend fun checkServerUpdate() = license.checkUpdate()
