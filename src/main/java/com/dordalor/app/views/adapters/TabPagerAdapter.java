package com.dordalor.app.views.adapters;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.r;

import com.dordalor.app.repository.models.Tab;

import java.util.List;

/**
 * Page fragments are the instances stored in each Tab, returned as they are, not created per call.
 */
public final class TabPagerAdapter extends r {

    // Title of the tab at the given page
    @Override
    public CharSequence c(int position) {
        // position must be in 0..size-1 of tabs.
        return (CharSequence) tabs.get(position).getTabName();
    }

    // Number of pages
    @Override
    public int b() {
        return tabs.size();
    }

    // Fragment of the tab at the given page
    @Override
    public i a(int position) {
        return tabs.get(position).getTabFragment();
    }

    private final List<Tab> tabs;
    private final n fragmentManager;

    public TabPagerAdapter(n fm, List<Tab> tabsList) {
        super(fm);
        this.fragmentManager = fm;
        this.tabs = tabsList;
    }
}
