// Stand-in for Material TabLayout: a horizontal, scrollable row of tabs, each a text label;
// tapping a tab selects it (shown selected and bold) and tells the OnTabSelectedListeners.
// TabLayoutMediator fills it from a ViewPager2 and ties selection to the pager's page.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    /**
     * This stub's listener has only onTabSelected; Material's listener also has onTabUnselected
     * and onTabReselected.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);
    }

    public final class Tab {
        final TextView view;
        int position = -1;

        Tab() {
            view = new TextView(getContext());
            float density = getResources().getDisplayMetrics().density;
            int h = (int) (16 * density);
            int v = (int) (12 * density);
            view.setPadding(h, v, h, v);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(clicked -> selectTab(this));
        }

        public CharSequence getText() {
            return view.getText();
        }

        public void setText(CharSequence text) {
            view.setText(text);
        }

        public int getPosition() {
            return position;
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    /**
     * Unlike Material's addTab, which selects the first tab added, this stub leaves the selection
     * unchanged.
     */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.position;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void selectTab(Tab tab) {
        // Tapping the tab that is already selected tells no listener here, whereas Material calls
        // onTabReselected.
        if (tab == selected) {
            return;
        }
        if (selected != null) {
            selected.view.setSelected(false);
            selected.view.setTypeface(Typeface.DEFAULT);
        }
        selected = tab;
        if (tab == null) {
            return;
        }
        tab.view.setSelected(true);
        tab.view.setTypeface(Typeface.DEFAULT_BOLD);
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onTabSelected(tab);
        }
    }
}
