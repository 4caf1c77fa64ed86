// Stand-in for the (minified) AppCompat AlertDialog.Builder: collects g.d_2 params in `b`,
// e(text, listener) sets the positive button, b() creates the dialog, d() creates and shows it.
package A0;

import android.content.Context;
import android.content.DialogInterface;

import dialogs.AppDialog;
import g.d_2;

public class f_2 {
    public final d_2 b;

    public f_2(Context context) {
        this.b = new d_2(context);
    }

    /** Positive button. */
    public f_2 e(CharSequence text, DialogInterface.OnClickListener listener) {
        b.g = text;
        b.h = listener;
        return this;
    }

    /** Creates the dialog. */
    public AppDialog b() {
        return new AppDialog(b);
    }

    /** Creates and shows the dialog. */
    public AppDialog d() {
        AppDialog dialog = b();
        dialog.show();
        return dialog;
    }
}
