/*
 * Activates a license key on the IO dispatcher, then refreshes license state and reports the
 * result to the callback on Main.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VpnController.activateCoroutine(key: String, cb: (Boolean, String) -> Unit) {
    val (ok, msg) = withContext(Dispatchers.IO) { license.activate(key) }
    if (ok) applyServerDownlink()
    // Runs even when activation failed, so license info is refreshed on every attempt.
    refreshLicenseInfo()
    withContext(Dispatchers.Main) { cb(ok, msg) }
}
