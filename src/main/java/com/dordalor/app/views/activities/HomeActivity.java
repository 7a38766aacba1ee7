/*
 * Home screen: fills a NonSwipeableViewPager with four bottom tabs (home, search, favorites,
 * profile) and hands them to TabbedActivity.setupTabs, keeping the standard status bar color.
 * Views come from the class's own findCachedView cache.
 */
package com.dordalor.app.views.activities;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.Tab;
import com.dordalor.app.views.base.FavoritesFragment;
import com.dordalor.app.views.base.HomeTabsFragment;
import com.dordalor.app.views.base.ProfileFragment;
import com.dordalor.app.views.base.SearchFragment;
import com.dordalor.app.views.utils.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Screen => Home
 *
 */
public final class HomeActivity extends TabbedActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public boolean shouldUseTransparentStatusBar() {
        return false;
    }

    @Override
    public void setupViews() {
        // The view is found here, after BaseActivity.onCreate has set activity_home as the content
        // view.
        NonSwipeableViewPager viewPager = (NonSwipeableViewPager)this.findCachedView(R.id.viewPager);
        // Swiping between tabs is turned on here, while MainActivity's sign-in pager turns it off.
        viewPager.setSwipeEnabled(true);
        List tabs = (List)(new ArrayList());
        // Each tab carries an empty title and a selector drawable for its icon; list order is tab
        // order.
        Tab tab = new Tab(new HomeTabsFragment(), "", ContextCompat.getDrawable(this, R.drawable.drawable_bottom_tab_home_selector));
        tabs.add(tab);
        tab = new Tab(new SearchFragment(), "", ContextCompat.getDrawable(this, R.drawable.drawable_bottom_tab_search_selector));
        tabs.add(tab);
        tab = new Tab(new FavoritesFragment(), "", ContextCompat.getDrawable(this, R.drawable.drawable_bottom_tab_favorites_selector));
        tabs.add(tab);
        tab = new Tab(new ProfileFragment(), "", ContextCompat.getDrawable(this, R.drawable.drawable_bottom_tab_profile_selector));
        tabs.add(tab);
        this.setupTabs(tabs);
    }

    /**
     * Same lookup as BaseActivity's but backed by this class's own viewCache, so views found
     * through this override are cached only here.
     */
    @Override
    public View findCachedView(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    private HashMap viewCache;

    /**
     * Companion object with no members of its own.
     */
    public static final HomeActivity.Companion Companion = new HomeActivity.Companion((DefaultConstructorMarker)null);

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
