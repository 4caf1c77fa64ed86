// Stand-in for AndroidX FragmentStateAdapter: supplies ViewPager2's pages from fragments.
// Subclasses give getItemCount and createFragment; a page's fragment is created, attached to the
// activity and its view made the first time ViewPager2 shows that page, then kept.
package androidx.viewpager2.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class FragmentStateAdapter {
    private final FragmentActivity activity;
    private final SparseArray<View> pageViews = new SparseArray<>();

    public FragmentStateAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract int getItemCount();

    public abstract Fragment createFragment(int position);

    /** The view of the page at position, made on first request and kept after. */
    public final View pageView(int position, ViewGroup container) {
        if (pageViews.indexOfKey(position) < 0) {
            pageViews.put(position, createFragment(position).performCreateView(activity, container));
        }
        return pageViews.get(position);
    }
}
