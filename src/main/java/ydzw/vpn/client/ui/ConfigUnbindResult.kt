package ydzw.vpn.client.ui

import android.widget.Toast
import app.vpn.client.R
import ydzw.vpn.client.core.VpnController

/** 解绑结果（主线程，ConfigRunnable action 0）。 */
fun showUnbindResult(activity: ConfigActivity, ok: Boolean, msg: String) = with(activity) {
    refreshLicense()
    Toast.makeText(
        this,
        if (ok) getString(R.string.tip_unbind_ok)
        else    getString(R.string.tip_unbind_fail) + "：" + msg,
        Toast.LENGTH_LONG
    ).show()
    // Disconnects after every unbind attempt, whether it succeeded or not.
    VpnController.disconnect()
}
