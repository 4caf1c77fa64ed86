package ydzw.vpn.client.ui

import android.widget.Toast

/** 激活结果（主线程，ConfigRunnable 的其余 action）。 */
fun showActivationResult(activity: ConfigActivity, ok: Boolean, msg: String) = with(activity) {
    Toast.makeText(
        this,
        if (ok) "激活成功" else msg.ifBlank { "激活失败" },
        Toast.LENGTH_LONG
    ).show()
    refreshLicense()
}
