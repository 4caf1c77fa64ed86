// Stand-in for the AppCompat AlertDialog the dialog builder (A0.f_2 / H0.b_2) creates: an
// android.app.Dialog showing title, message, custom view and buttons. `alert` (read by
// PasswordDialogKt) and `f` (MainActivity's progress dialog) are one AlertController.
package dialogs;

import android.app.Dialog;
import android.view.Window;

import g.d_2;

public class AppDialog extends Dialog {
    public final AlertController alert;
    public final AlertController f;

    public AppDialog(d_2 params) {
        super(params.a);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert = new AlertController(this, params);
        f = alert;
        if (params.d != null) setTitle(params.d);
        setCancelable(params.k);
        setContentView(alert.root);
    }
}
