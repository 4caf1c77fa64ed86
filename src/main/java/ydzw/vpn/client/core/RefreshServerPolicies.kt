/*
 * Fetches server config, notices and update info one after another on the IO dispatcher, and
 * publishes each result into controller state only when it is present.
 */
package ydzw.vpn.client.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun VpnController.refreshServerPolicies() {
   val cfg = withContext(Dispatchers.IO) { fetchCfg() }
    if (cfg != null) {
        val p = cfg.optString("settings_password", "")
       // A missing or empty settings_password leaves the current password as it is.
       if (p.isNotEmpty()) config.applyServerPassword(p)
    }

    val notices: List<JSONObject> = withContext(Dispatchers.IO) { fetchNotices() }
    // An empty notice list keeps the notices already published instead of clearing them.
    if (notices.isNotEmpty()) {
        _notice.value = notices.map {
            NoticeInfo(
                title = it.optString("title", ""),
                content = it.optString("content", ""),
                date = it.optString("date", "")
            )
        }
    }

    val update = withContext(Dispatchers.IO) { fetchUpdate() }
    if (update != null) {
        // Absent fields default to empty strings, with force defaulting to false and mode to
        // manual.
        _update.value = UpdateInfo(
            version = update.optString("version", ""),
            url = update.optString("url", ""),
            notes = update.optString("notes", ""),
            force = update.optBoolean("force", false),
            mode = update.optString("mode", "manual"),
            sha256 = update.optString("sha256", "")
        )
    }
}
