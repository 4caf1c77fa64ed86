// Stand-in for the (minified) Material dialog builder (MaterialAlertDialogBuilder): the screens'
// builder; it is the A0.f_2 AlertDialog builder.
package H0;

import android.content.Context;

import A0.f_2;

public class b_2 extends f_2 {
    public b_2(Context context) {
        super(context);
    }
}
