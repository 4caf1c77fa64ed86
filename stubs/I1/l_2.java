// Stand-in for the (minified) AndroidX ContextCompat permission check: m(context, permission) is
// ContextCompat.checkSelfPermission, handed on to Context.checkSelfPermission.
package I1;

import android.content.Context;

public class l_2 {
    public static int m(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
