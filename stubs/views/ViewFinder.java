// Stand-in for AndroidX ViewBindings.findChildViewById, used by the generated bindings: finds the
// view with the id among the root's children (the root itself excluded); null if none.
package views;

import android.view.View;
import android.view.ViewGroup;

public class ViewFinder {
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }
}
