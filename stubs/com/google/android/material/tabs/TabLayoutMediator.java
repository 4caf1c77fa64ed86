// Stand-in for Material TabLayoutMediator: attach() gives the TabLayout one tab per page of the
// ViewPager2's adapter, lets the strategy label each tab, selects the current page's tab, and
// keeps both in step: choosing a tab shows its page, and a page change selects its tab.
package com.google.android.material.tabs;

import androidx.viewpager2.widget.ViewPager2;

public final class TabLayoutMediator {

    public interface TabConfigurationStrategy {
        void onConfigureTab(TabLayout.Tab tab, int position);
    }

    private final TabLayout tabLayout;
    private final ViewPager2 viewPager;
    private final TabConfigurationStrategy strategy;

    public TabLayoutMediator(TabLayout tabLayout, ViewPager2 viewPager,
            TabConfigurationStrategy strategy) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.strategy = strategy;
    }

    public void attach() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            strategy.onConfigureTab(tab, i);
            tabLayout.addTab(tab);
        }
        tabLayout.selectTab(tabLayout.getTabAt(viewPager.getCurrentItem()));
        tabLayout.addOnTabSelectedListener(tab -> viewPager.setCurrentItem(tab.getPosition()));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }
}
