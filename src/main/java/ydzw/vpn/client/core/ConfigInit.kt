/*
 * Creates the shared app configuration lazily on its first read, from appContext.
 */
package ydzw.vpn.client.core

val config by lazy { AppConfig(appContext) }
