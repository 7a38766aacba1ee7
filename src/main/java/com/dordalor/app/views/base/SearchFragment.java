/*
 * Shows a paged list of events that match a text query plus optional date, location and tag
 * filters, and lets the user toggle favorites. loadInitialData must run first. It sets up the
 * toolbar, obtains the SearchViewModel and registers LiveData observers that feed results, loading
 * state and errors into the lazily built adapter. It also registers a local broadcast receiver
 * that pushes single-event updates into that adapter. Query submit, search(), onRefresh() and
 * loadMore() all send the shared query, date, location, tags and page fields to searchEvents; the
 * first three reset page to 1, while loadMore advances it.
 */
package com.dordalor.app.views.base;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.Event;
import com.dordalor.app.repository.models.Interest;
import com.dordalor.app.repository.models.RetrofitErrorMessage;
import com.dordalor.app.repository.prefs.SessionStorage;
import com.dordalor.app.viewmodels.SearchViewModel;
import com.dordalor.app.views.adapters.EventsListAdapter;
import com.dordalor.app.views.dialogs.FilterDialog;
import com.dordalor.app.views.paging.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

/**
 * Receives favorite taps from the adapter, clicks on the filter icon and load-more requests from
 * paging.
 */
public final class SearchFragment extends BaseRecyclerFragment implements View.OnClickListener, EventsListAdapter.FavoriteEventCallBacks, OnLoadMoreListener {
    // Property metadata for the lazily created adapter
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchFragment.class), "mEventsListAdapter", "getMEventsListAdapter()Lcom/dordalor/app/views/adapters/EventsListAdapter;"))};
    /**
     * Assigned in loadInitialData; every method here that reads it throws if it runs before then.
     */
    private SearchViewModel mSearchViewModel;
    /**
     * Built on first use with this fragment as the favorite callback; that one adapter then serves
     * the list, the result observer and the broadcast receiver.
     */
    private final Lazy eventsListAdapter$delegate = LazyKt.lazy(new Function0<EventsListAdapter>() {
        @Override
        public EventsListAdapter invoke() {
            return new EventsListAdapter(SearchFragment.this);
        }
    });

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_search;
    }

    /**
     * Replaced with the interests read from SessionStorage in loadInitialData and exposed through
     * getInterests.
     */
    private List<Interest> interests = new ArrayList();

    /**
     * A day of 0 means no date is chosen, and then buildDateString returns an empty string.
     */
    private int day;

    /**
     * Held zero-based, since buildDateString adds 1 before printing it.
     */
    private int month;

    private int year;
    /**
     * One-based page of results: search, query submit and refresh set it back to 1, and loadMore
     * raises it.
     */
    private int page = 1;
    /**
     * These filters persist between calls, so refresh and load-more repeat the last search;
     * location becomes empty when the placeholder label is chosen.
     */
    private String query = "";
    private String location = "";
    private String selectedTags = "";
    /**
     * Maps view ids to views found in the current view tree; clearViewCache empties it.
     */
    private HashMap _$_findViewCache;

    private EventsListAdapter getEventsListAdapter() {
        Lazy delegate = this.eventsListAdapter$delegate;
        KProperty property = delegatedProperties[0];
        return (EventsListAdapter) delegate.getValue();
    }

    /**
     * Call this only after mSearchViewModel is assigned, because each lookup below throws while it
     * is unset. Every observer is tied to the lifecycle of this fragment's view.
     */
    private void observeViewModels() {
        SearchViewModel viewModel = this.mSearchViewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchViewModel");
        }

        // Null lists are skipped; each list reaches the adapter together with the page number held
        // at that moment.
        viewModel.getSearchResultList().observe(getViewLifecycleOwner(), new Observer<List<Event>>() {
            @Override
            public void onChanged(List<Event> events) {
                if (events != null) {
                    SearchFragment.this.getEventsListAdapter().loadEvents(events, page);
                }

            }
        });
        viewModel = this.mSearchViewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchViewModel");
        }

        viewModel.getRefreshingData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // A null loading value throws a NullPointerException here instead of being
                // ignored.
                if (loading == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(loading, "it!!");
                if (loading) {
                    SearchFragment.this.showRefreshing();
                } else {
                    SearchFragment.this.hideRefreshing();
                }

            }
        });
        viewModel = this.mSearchViewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchViewModel");
        }

        viewModel.getErrorData().observe(getViewLifecycleOwner(), new Observer<RetrofitErrorMessage>() {
            @Override
            public void onChanged(RetrofitErrorMessage error) {
                // With a null error, both the resource id and the message passed on are null.
                SearchFragment.this.showEmptyState(error != null ? error.getErrorResId() : null, error != null ? error.getErrorMessage() : null);
            }
        });
    }

    /**
     * Formats day-month-year with the month shifted to one-based; for example, day 5 and month 2
     * give "5-3-" followed by the year.
     */
    private String buildDateString() {
        return day != 0 ?
                day + "-" + (month + 1) + "-" + year :
                "";
    }

    /**
     * Forwards the tapped event id to the view model's toggleFavorite.
     */
    @Override
    public void onFavoriteClicked(int eventId) {
        SearchViewModel viewModel = this.mSearchViewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchViewModel");
        }

        viewModel.toggleFavorite(eventId);
    }

    /**
     * Applies new location and tag filters while keeping the current query and date, and restarts
     * from page 1.
     */
    public final void search(String location, String selectedTags) {
        Intrinsics.checkParameterIsNotNull(location, "location");
        Intrinsics.checkParameterIsNotNull(selectedTags, "selectedTags");
        // The select_location label means no location was picked, so it is stored as an empty
        // string.
        this.location = Intrinsics.areEqual((Object) location, (Object) this.getString(R.string.select_location)) ?
                "" : location;
        this.selectedTags = selectedTags;
        page = 1;
        SearchViewModel viewModel = this.mSearchViewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchViewModel");
        }

        // Passes true as the first argument, as query submit does; refresh and loadMore pass
        // false.
        viewModel.searchEvents(true, query, this.buildDateString(), this.location, this.selectedTags, page);
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            // A null result is stored too, but get returns null for it, so that id is searched
            // again on the next call.
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    public final List<Interest> getInterests() {
        return this.interests;
    }

    public final int getDay() {
        return this.day;
    }

    public final void setDay(int day) {
        this.day = day;
    }

    public final int getMonth() {
        return this.month;
    }

    public final void setMonth(int month) {
        this.month = month;
    }

    public final int getYear() {
        return this.year;
    }

    public final void setYear(int year) {
        this.year = year;
    }

    public final String getLocation() {
        return this.location;
    }

    /**
     * Runs when the view is destroyed, so views from an old tree are not handed out after the view
     * is recreated.
     */
    @Override
    public void clearViewCache() {
        if (_$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }


    /**
     * Must run before any search, refresh, load-more or favorite call, because it is where
     * mSearchViewModel gets assigned.
     */
    @Override
    public void loadInitialData() {
        TextView titleView = (TextView) this._$_findCachedViewById(R.id.tvToolbarTitle);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "tvToolbarTitle");
        titleView.setText(this.getString(R.string.tab_search));
        Toolbar toolbar = (Toolbar) this._$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        toolbar.setNavigationIcon(null);
        toolbar = (Toolbar) this._$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        toolbar.setElevation(0.0F);
        ImageView rightIcon = (ImageView) this._$_findCachedViewById(R.id.ivRightIcon);
        Intrinsics.checkExpressionValueIsNotNull(rightIcon, "ivRightIcon");
        rightIcon.setVisibility(View.VISIBLE);
        ((ImageView) this._$_findCachedViewById(R.id.ivRightIcon)).setImageResource(R.drawable.ic_filter);
        // Scoped to this fragment, so the same SearchViewModel comes back when the view is
        // recreated while the fragment lives.
        ViewModel viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th…rchViewModel::class.java)");
        this.mSearchViewModel = (SearchViewModel) viewModel;
        // The observers are bound to the view lifecycle, so repeating this on a new view does not
        // pile up observers.
        this.observeViewModels();

        interests = new SessionStorage(this.getContextOrThrow()).getInterests();
        ((ImageView) this._$_findCachedViewById(R.id.ivRightIcon)).setOnClickListener(this);
        ((SearchView) this._$_findCachedViewById(R.id.searchView)).setOnQueryTextListener((SearchView.OnQueryTextListener) (new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String submittedQuery) {
                Intrinsics.checkParameterIsNotNull(submittedQuery, "query");
                // The trimmed text is stored even when it is empty, but only a non-empty query
                // starts a search.
                SearchFragment.this.query = StringsKt.trim((CharSequence) submittedQuery).toString();
                if (SearchFragment.this.query.length() > 0) {
                    SearchViewModel searchViewModel = SearchFragment.this.mSearchViewModel;
                    if (searchViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mSearchViewModel");
                    }

                    // The page = 1 assignment inside the call resets paging and passes 1 in one
                    // step.
                    searchViewModel.searchEvents(true, SearchFragment.this.query, SearchFragment.this.buildDateString(), SearchFragment.this.getLocation(), selectedTags, page = 1);
                }

                // Returning false leaves SearchView to carry out its default handling after the
                // search.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Intrinsics.checkParameterIsNotNull(newText, "newText");
                // Typing alone never searches; only a submit does.
                return false;
            }
        }));

        // Registered here and unregistered in onDestroyView, so the receiver touches the adapter
        // only while a view exists.
        LocalBroadcastManager.getInstance(this.getContextOrThrow()).registerReceiver(eventUpdateReceiver, new IntentFilter("updateEvent"));
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter() {
        return this.getEventsListAdapter();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return null;
    }

    @Override
    public boolean hasDivider() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // A null view yields a null id, so the click is ignored.
        Integer viewId = view != null ? view.getId() : null;
        if (viewId != null && viewId.intValue() == R.id.ivRightIcon) {
            FilterDialog filterDialog = new FilterDialog();
            // 172 is the request code the dialog reports back with
            filterDialog.setTargetFragment(this, 172);
            filterDialog.show(this.getFragmentManager(), this.getString(R.string.dialog));
        }

    }

    /**
     * Listens for the "updateEvent" local broadcast and passes its "event" parcelable to the
     * adapter's updateEvent without running a new search.
     */
    private final BroadcastReceiver eventUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                // false is the second argument's default value
                SearchFragment.this.getEventsListAdapter().updateEvent(intent.getParcelableExtra("event"), false);
            }

        }
    };


    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView and before the view cache is cleared, which
        // mirrors the registration in loadInitialData.
        LocalBroadcastManager.getInstance(this.getContextOrThrow()).unregisterReceiver(eventUpdateReceiver);
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onRefresh() {
        // Reloads the first page with the current query, date, location and tags, passing false as
        // the first argument.
        page = 1;
        SearchViewModel viewModel = this.mSearchViewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchViewModel");
        }

        viewModel.searchEvents(false, query, this.buildDateString(), location, selectedTags, page);
    }

    @Override
    public void loadMore() {
        // Advanced before the request, so the first call after page 1 asks for page 2.
        ++page;
        SearchViewModel viewModel = this.mSearchViewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchViewModel");
        }

        viewModel.searchEvents(false, this.query, this.buildDateString(), this.location, this.selectedTags, this.page);
    }
}
