/*
 * Passes the license manager's update check through as a suspending controller extension.
 */
package ydzw.vpn.client.core

internal suspend fun VpnController.fetchUpdate() = license.checkUpdate()
