// Stand-in for a (minified) kotlin-stdlib text facade: F(text, other, ignoreCase) is
// CharSequence.contains and X(text) is CharSequence.trim(), handed on to kotlin.text.StringsKt.
package s1;

import kotlin.text.StringsKt;

public class f_2 {
    public static boolean F(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static CharSequence X(CharSequence text) {
        return StringsKt.trim(text);
    }
}
