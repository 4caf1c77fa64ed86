// Stand-in for the (minified) AppCompat AlertDialog parameters: what a dialog builder collects
// before it creates the dialog. Fields as MainActivity and ConfigActivity set them.
package g;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d_2 {
    /** Context the dialog is created in. */
    public final Context a;
    /** Title. */
    public CharSequence d;
    /** Message. */
    public CharSequence f;
    /** Positive button text and listener. */
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    /** Negative button text and listener. */
    public CharSequence i;
    public DialogInterface.OnClickListener j;
    /** Cancelable (back key). */
    public boolean k = true;
    /** Custom content view, shown below the message. */
    public View o;

    public d_2(Context context) {
        this.a = context;
    }
}
