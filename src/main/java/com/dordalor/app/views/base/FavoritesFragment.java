/*
 * Shows the user's favorite events in the shared list screen, fed by a FavoritesViewModel.
 * loadInitialData sets the toolbar, obtains the view model, observes its favorites, refreshing
 * flag and error data, and registers for local "updateEvent" broadcasts; onDestroyView unregisters
 * them. The page counter is shared state: refresh resets it to 1, loadMore advances it, and each
 * delivered list reaches the adapter together with the current page. The adapter is created lazily
 * on first use, with this fragment as the target of its favorite taps.
 */
package com.dordalor.app.views.base;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.Event;
import com.dordalor.app.repository.models.RetrofitErrorMessage;
import com.dordalor.app.viewmodels.FavoritesViewModel;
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

/**
 * Receives favorite taps from the adapter's rows and paging requests through OnLoadMoreListener.
 */
public final class FavoritesFragment extends BaseRecyclerFragment implements
      FavoriteEventCallBacks,
      OnLoadMoreListener {

   /***************************************************************************************************
    * PRIVATE FIELDS **********************************************************************************
    ***************************************************************************************************/

   /**
    * Event adapter delegate.
    */
   private final Lazy eventsAdapterLazy = LazyKt.lazy(new Function0() {
      // Runs on the first getEventsAdapter call; every later call returns this same adapter.
      @Override
      public Object invoke() {
         return new EventsListAdapter(FavoritesFragment.this);
      }
   });

   /**
    * Page most recently requested: starts at 1, reset to 1 on refresh or when a favorite is added,
    * and incremented on each loadMore.
    */
   private int page;

   /**
    * Assigned in loadInitialData; refresh, paging, favorite taps and the update receiver all call
    * into it, so they rely on that having run.
    */
   private FavoritesViewModel favoritesViewModel;


   /***************************************************************************************************
    * Life cycle methods ******************************************************************************
    ***************************************************************************************************/

   public FavoritesFragment() {
      this.page = 1;
   }

   @Override
   public int getLayoutRes() {
      return R.layout.fragment_base_recycler_view;
   }

   @Override
   public void onDestroyView() {
      // Pairs with the registration in loadInitialData, so each view lifetime has one register and
      // one unregister and broadcasts stop reaching torn-down views.
      LocalBroadcastManager.getInstance(this.getContextOrThrow()).unregisterReceiver(this.updateReceiver);
      super.onDestroyView();
      clearViewCache();
   }

   /**
    * Sets up the toolbar and starts observing the view model.
    */
   @Override
   public void loadInitialData() {
      TextView tvToolbarTitle = (TextView) findCachedView(R.id.tvToolbarTitle);
      tvToolbarTitle.setText(getString(R.string.tab_favorites));

      Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
      // A null icon removes the navigation button from this screen's toolbar.
      toolbar.setNavigationIcon(null);

      // Scoped to this fragment, so the same view model instance is returned across configuration
      // changes.
      favoritesViewModel = ViewModelProviders.of(this).get(FavoritesViewModel.class);

      observeViewModel();
      // Registered after the view model is assigned, because the receiver calls into it.
      LocalBroadcastManager.getInstance(getContextOrThrow()).registerReceiver(updateReceiver, new IntentFilter("updateEvent"));
   }

   /**
    * Observes favorites view model live data.
    */
   private void observeViewModel() {
      // Observers are bound to the view lifecycle, so they stop with the view and are added again
      // when a new view runs loadInitialData.
      favoritesViewModel.getFavorites().observe(getViewLifecycleOwner(), new Observer() {
         @Override
         public void onChanged(Object o) {
            onEventsLoaded((List<Event>) o);
         }

         // A null list is ignored; otherwise the adapter receives it along with the current page
         // number.
         public final void onEventsLoaded(List<Event> events) {
            if (events != null) {
               getEventsAdapter().loadEvents(events, page);
            }
         }

      });

      favoritesViewModel.getRefreshingData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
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

      favoritesViewModel.getErrorData().observe(getViewLifecycleOwner(), new Observer<RetrofitErrorMessage>() {
         @Override
         public final void onChanged(RetrofitErrorMessage retrofitErrorMessage) {
            // A null error object becomes (null, null), which hides the no-data text; otherwise
            // its resource id and message go to showEmptyState.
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
      // Always the same lazily created instance, so the base class's showEmptyState reads the
      // count of the list actually on screen.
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
      // Refresh always restarts from page 1.
      page = 1;
      // In this class the false flag is passed for refresh and paging, and true only from the
      // update receiver.
      favoritesViewModel.loadFavorites(false, page);
   }

   @Override
   public void onFavoriteClicked(int eventId) {
      favoritesViewModel.toggleFavorite(eventId);
   }

   @Override
   public void loadMore() {
      // Example: after the first page loadMore asks for page 2, then 3; a refresh sets the counter
      // back to 1.
      page++;
      favoritesViewModel.loadFavorites(false, page);
   }

   /**
    * Updates event changes.
    */
   private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Broadcasts lacking a context, an intent or an event extra change nothing.
         if ((context != null) && (intent != null)) {
            Event event = intent.getParcelableExtra("event");
            if (event != null) {
               // A newly favorited event triggers a reload from page 1 with the flag true; any
               // other change is applied to the adapter through updateEvent with true.
               if (1 == event.is_favorited()) {
                  page = 1;
                  favoritesViewModel.loadFavorites(true, 1);
               } else {
                  getEventsAdapter().updateEvent(event, true);
                  // After the update the empty state follows the remaining count: with events left
                  // the no-data text is hidden, with none the no-favorites message is shown.
                  if (getEventsAdapter().getEventCount() > 0) {
                     showEmptyState(null, null);
                  } else {
                     showEmptyState(R.string.no_fav_event, null);
                  }
               }
            }
         }
      }
   };

   /**
    * Returns the single adapter held by the lazy delegate, creating it on the first call.
    */
   private final EventsListAdapter getEventsAdapter() {
      Lazy eventsAdapter$delegate = eventsAdapterLazy;
      KProperty property = FAVORITES_ADAPTER_HOLDER[0];
      return (EventsListAdapter) eventsAdapter$delegate.getValue();
   }

   /**
    * Property metadata of the lazily created adapter.
    */
   static final KProperty[] FAVORITES_ADAPTER_HOLDER = new KProperty[]{
         (KProperty) Reflection.property1(
               new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FavoritesFragment.class),
                     "mEventsListAdapter", "getMEventsListAdapter()Lcom/dordalor/app/views/adapters/EventsListAdapter;"))
   };

   /**
    * Lookup map of this class, used by its own findCachedView in place of the base class's map.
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
    * Empties this class's map; the base onDestroyView calls it, and so does this class's
    * onDestroyView after super.
    */
   @Override
   public void clearViewCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }
   }
}
