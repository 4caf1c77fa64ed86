/*
 * Sleeps for the backoff delay, then retries the core start. Each failure recurses with a fresh
 * nextBackoffSec delay while wantConnection holds.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.delay

internal suspend fun VpnController.scheduleReconnect(delaySec: Long = nextBackoffSec()) {
  delay(delaySec * 1000)
  if (!wantConnection) return
           try { startCoreOnce() } catch (t: Throwable) { scheduleReconnect() }
       }
