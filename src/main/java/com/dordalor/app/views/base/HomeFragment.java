/*
 * Lists events for one home tab, featured or not, through a HomeViewModel. The flag arrives in the
 * arguments bundle written by Factory.newInstance and defaults to true; loadInitialData reads it,
 * hides the toolbar, starts the first load for page 1 and observes the event list, refreshing flag
 * and errors. Refresh and loadMore send the same flag with a reset or advanced page. Local
 * "updateEvent" broadcasts, registered in loadInitialData and unregistered in onDestroyView, are
 * passed to the lazily built adapter.
 */
package com.dordalor.app.views.base;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.Event;
import com.dordalor.app.repository.models.RetrofitErrorMessage;
import com.dordalor.app.viewmodels.HomeViewModel;
import com.dordalor.app.views.adapters.EventsListAdapter;
import com.dordalor.app.views.adapters.EventsListAdapter.FavoriteEventCallBacks;
import com.dordalor.app.views.paging.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class HomeFragment extends BaseRecyclerFragment implements
      FavoriteEventCallBacks,
      OnLoadMoreListener {

   /***************************************************************************************************
    * PUBLIC STATIC ***********************************************************************************
    ***************************************************************************************************/

   public static final Factory FACTORY = new Factory(null);

   /**
    * Event adapter delegate.
    */
   private final Lazy eventsAdapterLazy = LazyKt.lazy(new Function0() {
      // Runs on the first getEventsAdapter call, with this fragment as the target of favorite
      // taps.
      @Override
      public Object invoke() {
         return new EventsListAdapter(HomeFragment.this);
      }
   });

   private HomeViewModel homeViewModel;

   /**
    * Page most recently requested; 1 at start and after refresh, incremented by loadMore.
    */
   private int page;

   /**
    * Defaults to true; replaced from the arguments in loadInitialData.
    */
   private boolean isFeatured;

   /***************************************************************************************************
    * Life cycle methods ******************************************************************************
    ***************************************************************************************************/

   public HomeFragment() {
      this.page = 1;
      this.isFeatured = true;
   }

   @Override
   public int getLayoutRes() {
      return R.layout.fragment_base_recycler_view;
   }

   @Override
   public void onDestroyView() {
      // Pairs with the registration in loadInitialData so the receiver is dropped together with
      // the view.
      LocalBroadcastManager.getInstance(this.getContextOrThrow()).unregisterReceiver(this.updateReceiver);
      super.onDestroyView();
      clearViewCache();
   }

   /**
    * Loads the initial set of data.
    */
   @Override
   public void loadInitialData() {
      Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
      // The toolbar in the shared layout is hidden on this screen.
      toolbar.setVisibility(View.GONE);

      // Without arguments isFeatured stays true; with arguments that lack the key, getBoolean
      // gives false.
      if (getArguments() != null) {
         Bundle bundle = getArguments();
         isFeatured = bundle.getBoolean("isFeatured");
      }

      homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

      // The first load starts before the observers attach; LiveData hands its latest value to an
      // observer once it becomes active, so a result set in between still arrives.
      homeViewModel.loadEvents(true, page, isFeatured);

      observeViewModel();

      // Register to listen for update event messages from other components
      LocalBroadcastManager.getInstance(getContextOrThrow()).registerReceiver(updateReceiver, new IntentFilter("updateEvent"));
   }

   /**
    * Observes event view model live data.
    */
   private void observeViewModel() {
      // Observers are bound to the view lifecycle and stop when the view is destroyed.
      homeViewModel.getEventList().observe(getViewLifecycleOwner(), new Observer() {
         @Override
         public void onChanged(Object o) {
            onEventsLoaded((List<Event>) o);
         }
         public final void onEventsLoaded(List<Event> events) {
            if (events != null) {
               // The adapter receives each non-null list together with the current page number.
               getEventsAdapter().loadEvents(events, page);
            }
         }
      });

      homeViewModel.getRefreshingData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
         @Override
         public final void onChanged(Boolean it) {
            // Mirrors the view model's loading flag in the swipe spinner.
            if (it) {
               showRefreshing();
            } else {
               hideRefreshing();
            }
         }
      });

      homeViewModel.getErrorData().observe(getViewLifecycleOwner(), new Observer<RetrofitErrorMessage>() {
         @Override
         public final void onChanged(RetrofitErrorMessage retrofitErrorMessage) {
            // A null error object becomes (null, null), which hides the no-data text; otherwise
            // its resource id and message are shown.
            showEmptyState(retrofitErrorMessage != null ? retrofitErrorMessage.getErrorResId() : null,
                  retrofitErrorMessage != null ? retrofitErrorMessage.getErrorMessage() : null);
         }
      });
   }

   /**
    * @return null, so the default linear layout manager is used.
    */
   @Override
   public RecyclerView.LayoutManager createLayoutManager() {
      // Null makes the base class install a vertical LinearLayoutManager.
      return null;
   }

   /**
    * @return the events adapter.
    */
   @Override
   public RecyclerView.Adapter<?> createAdapter() {
      // Always the same lazily created instance, so the base class reads the live item count.
      return getEventsAdapter();
   }

   /**
    * @return false as we don't have to show a divider.
    */
   @Override
   public boolean hasDivider() {
      return false;
   }

   @Override
   public void onRefresh() {
      // Refresh restarts from page 1 with the same featured flag.
      page = 1;
      homeViewModel.loadEvents(false, page, isFeatured);
   }

   @Override
   public void loadMore() {
      // Example: the featured tab after page 1 asks for page 2, then 3, always with isFeatured
      // true.
      page++;
      homeViewModel.loadEvents(false, page, isFeatured);
   }
   @Override
   public void onFavoriteClicked(int eventId) {
      // Favorite taps from the adapter rows are sent to the view model by event id.
      homeViewModel.toggleFavorite(eventId);
   }

   /**
    * Returns the single adapter held by the lazy delegate, creating it on the first call.
    */
   private final EventsListAdapter getEventsAdapter() {
      Lazy eventsAdapter$delegate = eventsAdapterLazy;
      KProperty property = HOME_ADAPTER_HOLDER[0];
      return (EventsListAdapter) eventsAdapter$delegate.getValue();
   }

   private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

         // Every event change, favorite or not, is handed to updateEvent with false; unlike the
         // favorites screen, no reload or empty-state change follows.
         if ((context != null) && (intent != null)) {
            Event event = intent.getParcelableExtra("event");
            getEventsAdapter().updateEvent(event, false);
         }
      }
   };

   /**
    * Property metadata of the lazily created adapter.
    */
   static final KProperty[] HOME_ADAPTER_HOLDER = new KProperty[]{
         (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(
               HomeFragment.class), "mEventsListAdapter", "getMEventsListAdapter()Lcom/dordalor/app/views/adapters/EventsListAdapter;"))};

   /**
    * Builds HomeFragment instances with their featured flag stored in the arguments.
    */
   public static final class Factory {
      private Factory() {
      }

      /**
       * The flag is stored under "isFeatured", the key loadInitialData reads back.
       */
      public final HomeFragment newInstance(boolean isFeatured) {
         HomeFragment homeFragment = new HomeFragment();
         Bundle bundle = new Bundle();
         bundle.putBoolean("isFeatured", isFeatured);
         homeFragment.setArguments(bundle);
         return homeFragment;
      }

      /**
       * Public constructor taking a marker argument that only delegates to the private one;
       * FACTORY is created through it with null.
       */
      public Factory(c.c.b.g marker) {
         this();
      }
   }

   /**
    * Lookup map of this class, used by its own findCachedView.
    */
   private HashMap _$_findViewCache;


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


   /**
    * Empties this class's map; both the base and this class's onDestroyView call it.
    */
   @Override
   public void clearViewCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }
   }
}
