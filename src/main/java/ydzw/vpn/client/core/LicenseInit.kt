/*
 * Creates the shared license manager lazily on first use, from appContext.
 */
package ydzw.vpn.client.core

val license by lazy { LicenseManager(appContext) }
