/*
 * Fetches one of an AlertDialog's buttons by reading the AlertController's button fields directly.
 * It does not go through a public getter.
 */
package ydzw.vpn.client.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

public final class PasswordDialogKt {
    /**
     * Returns null when the dialog is not an AlertDialog or whichButton is not one of the three
     * DialogInterface.BUTTON_* values.
     */
    static final View getDialogButton(Dialog dialog, int whichButton) {
        Button button;
        // Any non-AlertDialog, including null, yields null here.
        AlertDialog alertDialog = dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
        if (alertDialog == null) {
            return null;
        }
        AlertController alertController = alertDialog.mAlert;
        // Compares whichButton with the DialogInterface constants BUTTON_NEUTRAL (-3),
        // BUTTON_NEGATIVE (-2) and BUTTON_POSITIVE (-1). A value such as 0 matches none of them.
        if (whichButton != DialogInterface.BUTTON_NEUTRAL) {
            if (whichButton != DialogInterface.BUTTON_NEGATIVE) {
                if (whichButton != DialogInterface.BUTTON_POSITIVE) {
                    // The call only dereferences the controller and does not affect the result.
                    // Unknown codes return null.
                    alertController.getClass();
                    return null;
                }
                button = alertController.mButtonPositive;
            } else {
                button = alertController.mButtonNegative;
            }
        } else {
            button = alertController.mButtonNeutral;
        }
        // Returns whatever the chosen controller field holds, null included.
        return button;
    }
}
