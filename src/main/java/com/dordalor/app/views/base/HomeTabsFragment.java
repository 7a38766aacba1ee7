/*
 * Builds the home tab container: loadTabs clears the toolbar's navigation icon and hands
 * TabbedFragment.setupTabs a title plus two tabs, each a HomeFragment from the factory, one with
 * the featured flag true and one false. Views are looked up through the same per-fragment cache
 * used by the list fragments, emptied when the view is destroyed.
 */
package com.dordalor.app.views.base;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.Tab;

import java.util.ArrayList;
import java.util.HashMap;

public final class HomeTabsFragment extends TabbedFragment {

   @Override
   public int getLayoutRes() {
      return R.layout.fargment_base_tab_layout;
   }

   /**
    * Sets up the toolbar and the home tabs.
    */
   @Override
   public void loadTabs() {
      Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
      toolbar.setNavigationIcon(null);

      ArrayList<Tab> tabsList = new ArrayList<>();
      // List order sets tab order, so Featured comes first; the third Tab argument is null for
      // both tabs.
      tabsList.add(new Tab(HomeFragment.FACTORY.newInstance(true), "Featured", null));
      tabsList.add(new Tab(HomeFragment.FACTORY.newInstance(false), "Events", null));

      // The title comes from string resources, while the tab labels are fixed literals.
      String title = (String) getString(R.string.tab_home);

      setupTabs(title, tabsList);
   }

   private HashMap _$_findViewCache;

   /**
    * Stores each found view per id; a null root view gives null without storing anything.
    */
   @Override
   public View findCachedView(int i) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }
      View view = (View) this._$_findViewCache.get(i);
      if (view == null) {
         View view2 = this.getView();
         if (view2 == null) {
            view = null;
         } else {
            view = view2.findViewById(i);
            this._$_findViewCache.put(i, (Object) view);
         }
      }
      return view;
   }


   @Override
   public void clearViewCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }
   }

   @Override
   public void onDestroyView() {
      // The cache is emptied after the view hierarchy is destroyed.
      super.onDestroyView();
      clearViewCache();
   }


}
