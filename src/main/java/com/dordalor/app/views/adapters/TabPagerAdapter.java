package com.dordalor.app.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dordalor.app.repository.models.Tab;

import java.util.List;

/**
 * Page fragments are the instances stored in each Tab, returned as they are, not created per call.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {

    // Title of the tab at the given page
    @Override
    public CharSequence getPageTitle(int position) {
        // position must be in 0..size-1 of tabs.
        return (CharSequence) tabs.get(position).getTabName();
    }

    // Number of pages
    @Override
    public int getCount() {
        return tabs.size();
    }

    // Fragment of the tab at the given page
    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).getTabFragment();
    }

    private final List<Tab> tabs;
    private final FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fm, List<Tab> tabsList) {
        super(fm);
        this.fragmentManager = fm;
        this.tabs = tabsList;
    }
}
