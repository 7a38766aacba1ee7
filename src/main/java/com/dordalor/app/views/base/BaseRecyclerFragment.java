/*
 * Provides the shared set-up for list screens. initViews wires an optional swipe-to-refresh layout
 * and a recycler view whose layout manager, divider and adapter come from the subclass hooks, then
 * calls loadInitialData last so data arrives after the list is ready. Subclasses drive the spinner
 * with showRefreshing and hideRefreshing, and report errors or emptiness through showEmptyState.
 * View lookups go through findCachedView, a per-fragment map from id to view that onDestroyView
 * empties so views from a destroyed layout are not handed out again.
 */
package com.dordalor.app.views.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordalor.app.R;

import java.util.HashMap;

/**
 * Base class for recycler fragments.
 */
public abstract class BaseRecyclerFragment extends BaseFragment {

   /**
    * Called when swipe to refresh triggers.
    */
   public abstract void onRefresh();

   /**
    * Called once the views are set up, to load the initial data.
    */
   public abstract void loadInitialData();

   /**
    * @return layout manager of the recycler view.
    */
   public abstract RecyclerView.LayoutManager createLayoutManager();

   /**
    * @return initialized recycler view adapter.
    */
   public abstract RecyclerView.Adapter<?> createAdapter();

   /**
    * @return true if the list items has a divider.
    */
   public abstract boolean hasDivider();


   /**
    * Initialized the views.
    */
   @Override
   public void initViews() {
      // The layout may lack a refresh layout; findCachedView then gives null and the refresh
      // wiring is skipped.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipeRefreshLayout);
      if (swipeRefreshLayout != null) {
         // The same accent color is passed four times, so every step of the spinner animation uses
         // it.
         swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent,
               R.color.colorAccent, R.color.colorAccent);

         // Swipe gestures are forwarded to the subclass's onRefresh hook.
         swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               BaseRecyclerFragment.this.onRefresh();
            }
         });
      }

      RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);

      // A null from createLayoutManager selects a default vertical LinearLayoutManager; otherwise
      // the hook is called a second time and that second result is installed.
      recyclerView.setLayoutManager((createLayoutManager()) == null ? new LinearLayoutManager(getActivity()) : createLayoutManager());           // create a vertical linear layout manager
      // The divider is a vertical DividerItemDecoration, drawn between the rows of a vertical
      // list.
      if (hasDivider()) {
         ((RecyclerView) findCachedView(R.id.recyclerView)).addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
      }

      recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
      // The adapter is attached before loadInitialData, so data loaded in the next step can be
      // bound to it.
      recyclerView.setAdapter(createAdapter());

      loadInitialData();
   }

   /**
    * Hides the no-data text if the layout has one.
    */
   private final void hideNoDataView() {
      TextView textView = (TextView) findCachedView(R.id.tvNoData);
      if (textView != null) {
         textView.setVisibility(View.GONE);
      }

   }

   /**
    * Shows empty views.
    *
    * @param resId : resource id of the string message to be shown
    * @param message : message
    */
   public final void showEmptyState(Integer resId, String message) {
      // Both arguments null means there is nothing to report, so the no-data text is hidden;
      // otherwise message takes precedence over resId.
      if ((resId == null) && (message == null)) {
         hideNoDataView();
      } else {
         // createAdapter is called again here only to read the current item count, so subclasses
         // that return one shared adapter give the live count.
         RecyclerView.Adapter<?> adapter = createAdapter();
         Integer itemCount = adapter != null ? adapter.getItemCount() : null;
         // With items already listed, the message goes through showMessage instead of replacing
         // the list. Example: a refresh that fails while 10 events are shown keeps those rows and
         // reports the message.
         if (itemCount > 0) {
            showMessage(resId, message, false);
         } else {
            // Empty list: the no-data text is made visible and set to message when non-null,
            // otherwise to the string for resId.
            TextView textView = (TextView) findCachedView(R.id.tvNoData);
            if (textView != null) {
               textView.setVisibility(View.VISIBLE);
            }
            textView = (TextView) findCachedView(R.id.tvNoData);
            if (textView != null) {
               textView.setText(message != null ? message : getString(resId));
            }
         }
      }
   }

   /**
    * setRefreshing is posted to the view's message queue rather than called directly; the layout
    * is looked up again when the runnable runs, because the fragment's view may be gone by then
    * and findCachedView would then return null.
    */
   public final void showRefreshing() {
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipeRefreshLayout);
      if (swipeRefreshLayout != null) {
         swipeRefreshLayout.post(new Runnable() {
            @Override
            public final void run() {
               if ((SwipeRefreshLayout) findCachedView(R.id.swipeRefreshLayout) != null) {
                  SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipeRefreshLayout);
                  swipeRefreshLayout.setRefreshing(true);
               }
            }
         });
      }
   }

   /**
    * Stops the spinner only if it is running; a layout without a refresh view is ignored.
    */
   public final void hideRefreshing() {
      if ((SwipeRefreshLayout) findCachedView(R.id.swipeRefreshLayout) != null) {
         SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipeRefreshLayout);
         if (swipeRefreshLayout.isRefreshing()) {
            SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout) findCachedView(R.id.swipeRefreshLayout);
            swipeRefreshLayout2.setRefreshing(false);
         }
      }
   }

   /**
    * Maps view ids to views found under the fragment's root view; created on the first lookup.
    */
   private HashMap _$_findViewCache;

   @Override
   public View findCachedView(int i) {
      if (_$_findViewCache == null) {
         _$_findViewCache = new HashMap();
      }
      View view = (View) _$_findViewCache.get(i);
      if (view == null) {
         View view2 = getView();
         if (view2 == null) {
            view = null;
         } else {
            view = view2.findViewById(i);
            _$_findViewCache.put(i, (Object) view);
         }
      }
      return view;
   }

   @Override
   public void clearViewCache() {
      if (_$_findViewCache != null) {
         _$_findViewCache.clear();
      }
   }

   @Override
   public void onDestroyView() {
      // The map is emptied once the view hierarchy is destroyed, so a recreated view does not
      // receive references to old views.
      super.onDestroyView();
      clearViewCache();
   }


}
