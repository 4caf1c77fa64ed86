// Stand-in for AndroidX ViewPager2 as the settings page uses it: a view that takes a
// FragmentStateAdapter and shows one of its pages at a time (the current item, first page after
// setAdapter). A page's view is added the first time it is shown and kept, hidden, while another
// page is current, so what was typed on it stays. Page changes are reported to registered
// OnPageChangeCallbacks (TabLayoutMediator keeps the tabs in step that way).
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends FrameLayout {

    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {
        }
    }

    private FragmentStateAdapter adapter;
    private int currentItem;
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();

    public ViewPager2(Context context) {
        super(context);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentStateAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FragmentStateAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        currentItem = 0;
        showCurrent();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showCurrent();
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(item);
        }
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    private void showCurrent() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        View page = adapter.pageView(currentItem, this);
        if (page != null && page.getParent() == null) {
            addView(page);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == page ? VISIBLE : GONE);
        }
    }
}
