package ydzw.vpn.client.ui.settings;

import android.widget.CompoundButton;

/**
 * action 0 handles auto-connect, 1 start on boot, and any other value the node table switch; the
 * new checked state is passed through unchanged.
 */
public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;

    public SettingsSwitchListener(int i) {
        this.action = i;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.action) {
            case 0:
                AboutFragment.onAutoConnectChanged(compoundButton, z);
                return;
            case 1:
                AboutFragment.onStartOnBootChanged(compoundButton, z);
                return;
            default:
                AboutFragment.onShowNodeTableChanged(compoundButton, z);
                return;
        }
    }
}
