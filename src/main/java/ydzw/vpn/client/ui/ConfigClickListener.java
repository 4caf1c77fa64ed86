/*
 * Serves as one click listener class for six ConfigActivity buttons. The action code fixed at
 * construction selects which static handler receives the activity and the clicked view.
 */
package ydzw.vpn.client.ui;

import android.view.View;

public final class ConfigClickListener implements View.OnClickListener {
    public final int action;
    public final ConfigActivity activity;

    public ConfigClickListener(ConfigActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ConfigActivity.onBackClick(this.activity, view);
                return;
            case 1:
                ConfigActivity.onActivateClick(this.activity, view);
                return;
            case 2:
                ConfigActivity.onCheckClick(this.activity, view);
                return;
            case 3:
                ConfigActivity.onUnbindClick(this.activity, view);
                return;
            case 4:
                ConfigActivity.onCopyClick(this.activity, view);
                return;
            // Any code outside 0 to 4, such as 5 or -1, falls through to onShowKeyClick.
            default:
                ConfigActivity.onShowKeyClick(this.activity, view);
                return;
        }
    }
}
