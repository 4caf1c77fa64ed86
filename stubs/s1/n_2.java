// Stand-in for a (minified) kotlin-stdlib text facade: z(text) is CharSequence.isBlank(),
// handed on to kotlin.text.StringsKt.
package s1;

import kotlin.text.StringsKt;

public class n_2 {
    public static boolean z(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
