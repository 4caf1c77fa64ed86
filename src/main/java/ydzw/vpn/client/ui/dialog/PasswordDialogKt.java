package ydzw.vpn.client.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import dialogs.AlertController;
import dialogs.AppDialog;

public final class PasswordDialogKt {
    /**
     * Returns null when the dialog is not an AppDialog or i is not -3, -2 or -1.
     */
    static final View getDialogButton(Dialog dialog, int i) {
        Button button;
        AppDialog appDialog = dialog instanceof AppDialog ? (AppDialog) dialog : null;
        if (appDialog == null) {
            return null;
        }
        AlertController alertController = appDialog.alert;
        // -3, -2 and -1 select the neutral, negative and positive button
        if (i != -3) {
            if (i != -2) {
                if (i != -1) {
                    // This dereferences alertController, so a null alert throws here even though
                    // the result is null.
                    alertController.getClass();
                    return null;
                }
                button = alertController.buttonPositive;
            } else {
                button = alertController.buttonNegative;
            }
        } else {
            button = alertController.buttonNeutral;
        }
        return button;
    }
}
