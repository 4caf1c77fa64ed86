/*
 * Click listener for SettingsActivity that sends action 0 to onBackClick and every other value to
 * onSaveClick. Each call passes the captured activity and the clicked view.
 */
package ydzw.vpn.client.ui.settings;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SettingsActivity.onBackClick(this.activity, view);
                return;
            default:
                SettingsActivity.onSaveClick(this.activity, view);
                return;
        }
    }
}
