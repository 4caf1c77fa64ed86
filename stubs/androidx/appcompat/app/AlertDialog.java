// Stand-in for the AppCompat AlertDialog and its Builder (MaterialAlertDialogBuilder is one): an
// android.app.Dialog showing title, message, custom view and buttons. The builder collects
// AlertController.AlertParams in `P`; PasswordDialogKt and MainActivity's progress dialog read
// the dialog's controller `mAlert`.
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class AlertDialog extends Dialog {
    public final AlertController mAlert;

    public AlertDialog(AlertController.AlertParams params) {
        super(params.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlert = new AlertController(this, params);
        if (params.mTitle != null) setTitle(params.mTitle);
        setCancelable(params.mCancelable);
        setContentView(mAlert.root);
    }

    public static class Builder {
        public final AlertController.AlertParams P;

        public Builder(Context context) {
            this.P = new AlertController.AlertParams(context);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(P);
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
