/*
 * Routes switch changes to one of three static AboutFragment handlers, chosen by action. It keeps
 * no fragment reference and passes only the button and its new checked state.
 */
package ydzw.vpn.client.ui.settings;

import android.widget.CompoundButton;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;

    public SettingsSwitchListener(int action) {
        this.action = action;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.action) {
            case 0:
                AboutFragment.onAutoConnectChanged(button, isChecked);
                return;
            case 1:
                AboutFragment.onStartOnBootChanged(button, isChecked);
                return;
            // Action 2 and any other value outside 0 and 1 reach onShowNodeTableChanged.
            default:
                AboutFragment.onShowNodeTableChanged(button, isChecked);
                return;
        }
    }
}
