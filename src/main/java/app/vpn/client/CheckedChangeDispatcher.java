/*
 * Routes a checked-state change by the kind fixed at construction. Kinds 0 and 1 call two static
 * MainActivity handlers with the target as the activity, and any other kind forwards to the target
 * chip's internal listener. The kind must match the target's real type, or the cast throws
 * ClassCastException.
 */
package app.vpn.client;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final KeyEvent.Callback target;
    public final int kind;

    public CheckedChangeDispatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0:
                MainActivity.onGameModeChecked((MainActivity) target, button, isChecked);
                return;
            case 1:
                MainActivity.onGameModeToggled((MainActivity) target, button, isChecked);
                return;
            default:
                CompoundButton.OnCheckedChangeListener listener = ((Chip) target).onCheckedChangeListenerInternal;
                // With no internal listener set, the change is dropped.
                if (listener != null) {
                    listener.onCheckedChanged(button, isChecked);
                    return;
                }
                return;
        }
    }
}
