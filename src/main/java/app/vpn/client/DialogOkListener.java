/*
 * Handles a dialog's confirm button by passing the input field, owner, dialog and button index to
 * an activation handler chosen by kind: 0 goes to MainActivity, and anything else goes to
 * ConfigActivity.
 */
package app.vpn.client;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import ydzw.vpn.client.ui.ConfigActivity;

public final class DialogOkListener implements DialogInterface.OnClickListener {
    public final EditText editText;
    public final AppCompatActivity owner;
    public final int kind;

    public DialogOkListener(EditText editText, AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.editText = editText;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                MainActivity.activateFromInput(editText, (MainActivity) owner, dialog, which);
                return;
            // The owner must be a ConfigActivity here, or the cast throws.
            default:
                ConfigActivity.onActivateConfirmClick(editText, (ConfigActivity) owner, dialog, which);
        }
    }
}
