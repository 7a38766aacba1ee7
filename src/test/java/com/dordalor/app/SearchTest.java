/*
 * Exercises the search tab: query submission, pull-to-refresh, the filter dialog's location,
 * interest tags and date, paging, and what the search request carries. openSearchTab signs up a
 * user, opens HomeActivity on tab 1 and keeps the activity and SearchFragment in fields that the
 * helpers read. answerTo handles the waiting: it records the view model's current result list,
 * runs the action, waits until a different list object is published and then idles the looper so
 * the adapter has bound it. titles scrolls each event row into view before reading it, because the
 * RecyclerView creates holders only for laid-out positions.
 */
package com.dordalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.dordalor.app.repository.models.Event;
import com.dordalor.app.viewmodels.SearchViewModel;
import com.dordalor.app.views.activities.HomeActivity;
import com.dordalor.app.views.adapters.EventsListAdapter;
import com.dordalor.app.views.adapters.InterestAdapter;
import com.dordalor.app.views.base.SearchFragment;
import com.dordalor.app.views.dialogs.FilterDialog;
import com.google.android.gms.location.places.internal.PlaceEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private HomeActivity activity;
    private SearchFragment search;

    @Test
    public void submittedQueryListsItsMatchesAndPullToRefreshKeepsIt() {
        openSearchTab();
        SearchView searchView = view(R.id.searchView);

        searchView.setQuery("   ", true);
        assertNotEquals(Boolean.TRUE, viewModel().getRefreshingData().getValue()); // nothing searched
        TestSupport.waitUntil(() -> true);
        assertEquals(0, list().getAdapter().getItemCount());

        // Submitting a real query publishes a new result list, which ends answerTo's wait.
        answerTo(() -> searchView.setQuery("Millbrook", true));
        List<String> millbrook = Arrays.asList("Jazz on the Quay", "Street Food Night", "Five-a-side Tournament",
                "Farmers' Market", "Portrait Photography Walk", "AI for Small Businesses");
        assertEquals(millbrook, titles());

        // Pull-to-refresh repeats the current query rather than clearing it, so the same six
        // titles come back.
        answerTo(this::pullToRefresh);
        assertEquals(millbrook, titles());

        answerTo(() -> searchView.setQuery("no such thing", true));
        assertEquals(0, list().getAdapter().getItemCount());
        TextView noData = view(R.id.tvNoData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("No results found.", noData.getText().toString());
    }

    @Test
    public void filtersPickedInTheDialogNarrowTheListAndAreKept() throws Exception {
        openSearchTab();
        FilterDialog dialog = openFilters();
        assertEquals(Arrays.asList("Filters", "Select date", "Select location",
                "Music", "Sports", "Food", "Art", "Tech", "Theatre", "Apply"), TestSupport.texts(dialog.getView()));

        dialog.getView().findViewById(R.id.tvLocation).performClick();
        // The location field starts the Places picker for a result; the test answers it with a
        // marshalled PlaceEntity, and the field then shows that entity's first argument.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, placePicked("Millbrook", "Millbrook town"));
        TestSupport.waitUntil(() -> true);
        assertEquals("Millbrook", text(dialog.getView(), R.id.tvLocation));

        // Position 2 is Food in the tag order Music, Sports, Food, Art, Tech, Theatre, and a
        // selected tag's text turns white.
        tag(dialog, 2).performClick(); // Food
        TestSupport.waitUntil(() -> true);
        assertEquals(activity.getColor(R.color.colorWhite), tag(dialog, 2).getCurrentTextColor());
        answerTo(() -> dialog.getView().findViewById(R.id.btApplyFilters).performClick());
        // The location and the Food tag together leave two events.
        assertEquals(Arrays.asList("Street Food Night", "Farmers' Market"), titles());

        // The date of an event the server lists, as its row shows it.
        list().scrollToPosition(1);
        TestSupport.waitUntil(() -> true);
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.ENGLISH)
                .parse(text(list().findViewHolderForAdapterPosition(1).itemView, R.id.tvCountDown)));

        FilterDialog again = openFilters();
        // Reopening the dialog shows the kept location in place of the placeholder, and Food is
        // still selected.
        assertEquals(Arrays.asList("Filters", "Select date", "Millbrook"), TestSupport.texts(again.getView()).subList(0, 3));
        assertEquals(activity.getColor(R.color.colorWhite), tag(again, 2).getCurrentTextColor());
        again.getView().findViewById(R.id.tvDate).performClick();
        TestSupport.waitUntil(() -> true);
        // The date picker is a separate dialog fragment tagged "date_picker"; its dialog is set
        // directly and confirmed with the positive button.
        DatePickerDialog datePicker = (DatePickerDialog) ((DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("date_picker")).getDialog();
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
        // The chosen day is shown with no leading zero on the day, then the month abbreviation, a
        // comma and the year.
        String shown = new SimpleDateFormat("d MMM, yyyy", Locale.ENGLISH).format(day.getTime());
        assertEquals(shown, text(again.getView(), R.id.tvDate));
        answerTo(() -> again.getView().findViewById(R.id.btApplyFilters).performClick());
        // Adding that date narrows the two results to the market alone.
        assertEquals(Collections.singletonList("Farmers' Market"), titles());

        // The date is kept when the dialog is opened once more.
        assertEquals(shown, text(openFilters().getView(), R.id.tvDate));
    }

    @Test
    public void searchSendsNoLocationForThePlaceholderAndTheDateOnlyWhenADayIsSet() {
        openSearchTab();
        // The placeholder text as location must send no location, so every event matches and a
        // full first page comes back.
        answerTo(() -> search.search(activity.getString(R.string.select_location), "[]"));
        assertEquals(21, list().getAdapter().getItemCount()); // a full page of all events and the footer
        // Index 13 of the first page is the market. Its start_time begins with a year-month-day
        // date, and the parts set the fragment's date.
        Event market = viewModel().getSearchResultList().getValue().get(13);
        assertEquals("Farmers' Market", market.getTitle());

        String[] date = market.getStart_time().substring(0, 10).split("-");
        search.setYear(Integer.parseInt(date[0]));
        // Calendar months are zero-based, so the month read from the date string is reduced by
        // one.
        search.setMonth(Integer.parseInt(date[1]) - 1);
        search.setDay(Integer.parseInt(date[2]));
        answerTo(() -> search.search("Millbrook", "[]"));
        assertEquals(Collections.singletonList("Farmers' Market"), titles());
        answerTo(this::pullToRefresh);
        assertEquals(Collections.singletonList("Farmers' Market"), titles());

        // A day of 0 means no date is set, so the date is left out and all six events at that
        // location come back.
        search.setDay(0);
        answerTo(() -> search.search("Millbrook", "[]"));
        assertEquals(6, events());
    }

    @Test
    public void theNextPageKeepsTheQueryAndANewQueryStartsAtPageOne() {
        openSearchTab();
        SearchView searchView = view(R.id.searchView);
        answerTo(() -> searchView.setQuery("the", true));
        assertEquals(21, list().getAdapter().getItemCount());
        // Scrolling to position 20 binds the footer, which requests page two with the same query;
        // all 29 matching events are then loaded.
        answerTo(() -> list().scrollToPosition(20)); // the load-more footer comes into view
        assertEquals(29, events()); // 29 events match "the"

        // A new query starts again at page one, so only its two matches remain and nothing is
        // appended to the earlier pages.
        answerTo(() -> searchView.setQuery("Harbour", true));
        assertEquals(Arrays.asList("Harbour Swim", "Seafood Festival"), titles());
    }

    @Test
    public void selectedInterestIdsAreSentInListOrder() {
        openSearchTab();
        FilterDialog dialog = openFilters();
        TextView art = tag(dialog, 3);
        art.performClick();
        art.performClick(); // before the tags are laid out again: no position, so no change
        TestSupport.waitUntil(() -> true);
        assertEquals(activity.getColor(R.color.colorWhite), tag(dialog, 3).getCurrentTextColor());
        // The loop turns Art off, Tech and Sports on, and Music on and then off again, which
        // leaves Sports and Tech selected.
        for (int position : new int[] {3, 4, 1, 0, 0}) { // Art off, Tech, Sports, Music on and off again
            tag(dialog, position).performClick();
            TestSupport.waitUntil(() -> true);
        }
        RecyclerView tags = dialog.getView().findViewById(R.id.recyclerView);
        // Ids come out in list order, 2 then 5, not in the order the tags were clicked.
        assertEquals("[2,5]", ((InterestAdapter) tags.getAdapter()).getSelectedInterestIdsJson());
        answerTo(() -> dialog.getView().findViewById(R.id.btApplyFilters).performClick());
        assertEquals(15, events()); // the 8 Sports and 7 Tech events
    }

    private void openSearchTab() {
        TestSupport.signUpFreshUser();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        search = TestSupport.fragment(activity.getSupportFragmentManager(), SearchFragment.class);
        TestSupport.waitUntil(() -> true);
    }

    private FilterDialog openFilters() {
        view(R.id.ivRightIcon).performClick();
        TestSupport.waitUntil(() -> true);
        // The filter dialog shares the "dialog" tag used for the screen's dialogs.
        return (FilterDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static Intent placePicked(String address, String name) {
        // The PlaceEntity is written to a Parcel, and the parcel's raw bytes go under
        // "selected_place"; the parcel is recycled once marshalled, because only the byte array is
        // needed.
        Parcel parcel = Parcel.obtain();
        new PlaceEntity(address, name).writeToParcel(parcel, 0);
        Intent result = new Intent().putExtra("selected_place", parcel.marshall());
        parcel.recycle();
        return result;
    }

    private void pullToRefresh() {
        TestSupport.pullToRefresh(view(R.id.swipeRefreshLayout));
    }

    private int events() {
        return ((EventsListAdapter) list().getAdapter()).getEventCount();
    }

    /** Runs the action and waits until the search's answer has reached the list. */
    private void answerTo(Runnable action) {
        // The lists are compared by identity, so any newly published list ends the wait, even one
        // with the same titles, as after a refresh.
        Object before = viewModel().getSearchResultList().getValue();
        action.run();
        TestSupport.waitUntil(() -> viewModel().getSearchResultList().getValue() != before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the event rows (not the footer), scrolling each into view. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list();
        // Reading stops at the first item whose view type is not 0, the footer, so only event rows
        // are collected.
        for (int i = 0; i < list.getAdapter().getItemCount() && list.getAdapter().getItemViewType(i) == 0; i++) {
            list.scrollToPosition(i);
            TestSupport.waitUntil(() -> true);
            titles.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tvTitle));
        }
        return titles;
    }

    private static TextView tag(FilterDialog dialog, int position) {
        RecyclerView tags = dialog.getView().findViewById(R.id.recyclerView);
        return (TextView) tags.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private SearchViewModel viewModel() {
        // ViewModelProviders scoped to the fragment returns the instance the fragment itself uses,
        // so the test reads the same live data.
        return ViewModelProviders.of(search).get(SearchViewModel.class);
    }

    private RecyclerView list() {
        return view(R.id.recyclerView);
    }

    private <T extends View> T view(int id) {
        return search.getView().findViewById(id);
    }
}
