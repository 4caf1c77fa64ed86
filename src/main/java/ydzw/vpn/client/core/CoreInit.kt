/*
 * Builds the shared core runner lazily on first access, using appContext.
 */
package ydzw.vpn.client.core

val core by lazy { CoreRunner(appContext) }
