// Stand-in for the (minified) AndroidX ContextCompat colour lookup: a(context, colorRes) is
// ContextCompat.getColor, handed on to Context.getColor.
package E;

import android.content.Context;

public class b_2 {
    public static int a(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
