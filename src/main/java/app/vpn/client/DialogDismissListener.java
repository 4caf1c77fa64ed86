/*
 * Passes a dialog button click, with the dialog and button index unchanged, to
 * MainActivity.onReconnectConfirmed.
 */
package app.vpn.client;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.onReconnectConfirmed(dialog, which);
    }
}
