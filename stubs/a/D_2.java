// Stand-in for the (minified) AndroidX ViewBindings: i(view, id) is the same child lookup as
// views.ViewFinder.findChildViewById.
package a;

import android.view.View;

import views.ViewFinder;

public class D_2 {
    public static View i(View rootView, int id) {
        return ViewFinder.findChildViewById(rootView, id);
    }
}
