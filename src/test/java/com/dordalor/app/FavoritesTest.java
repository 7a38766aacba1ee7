/*
 * Tests Home's favourites tab for a freshly signed-up user. Events are favourited from the
 * featured list, from the favourites rows or directly on the server, and each test then waits for
 * the list's item count to settle. Whenever the list is not empty, the count includes one extra
 * row after the events: 1 event gives 2 rows, and 21 events give 22 once both pages are in.
 * Helpers from HomeListTest find the lists, texts and heart drawables.
 */
package com.dordalor.app;

import static com.dordalor.app.HomeListTest.favourites;
import static com.dordalor.app.HomeListTest.heart;
import static com.dordalor.app.HomeListTest.list;
import static com.dordalor.app.HomeListTest.text;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordalor.app.repository.api.EventRepository;
import com.dordalor.app.repository.api2.ApiCallback;
import com.dordalor.app.views.activities.HomeActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favouritesTabListsWhatTheUserFavouritedUntilUnfavourited() {
        TestSupport.signUpFreshUser();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The bottom tabs are the second child of the pager's parent; tab 0 is home and tab 2 is
        // favourites.
        TabLayout bottomTabs = (TabLayout) ((ViewGroup) activity.findViewById(R.id.viewPager).getParent()).getChildAt(1);
        RecyclerView favourites = favourites(activity);
        TextView noData = noData(favourites);
        bottomTabs.getTabAt(2).select();
        TestSupport.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("You have no favorite events yet.", noData.getText().toString());

        bottomTabs.getTabAt(0).select();
        RecyclerView featured = list(activity, 0);
        TestSupport.row(featured, 1).findViewById(R.id.ivFavEvent).performClick();
        bottomTabs.getTabAt(2).select();
        // One favourited event plus the trailing row.
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, noData.getVisibility());
        View row = TestSupport.row(favourites, 0);
        assertEquals("Street Food Night", text(row, R.id.tvTitle));
        assertEquals(R.drawable.ic_cardfavourite_active, heart(row));

        row.findViewById(R.id.ivFavEvent).performClick();
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // Unfavouriting in the favourites tab also empties the heart on the home list's row.
        assertEquals(R.drawable.ic_card_favourite, heart(TestSupport.row(featured, 1)));
        // The server no longer holds it: a new Home finds no favourites.
        TextView again = noData(favourites(Robolectric.buildActivity(HomeActivity.class).setup().get()));
        TestSupport.waitUntil(() -> again.getVisibility() == View.VISIBLE);
        assertEquals("You have no favorite events yet.", again.getText().toString());
    }

    @Test
    public void pagedFavouritesReloadFromPageOneAndDropOnlyTheUnfavouritedRow() {
        TestSupport.signUpFreshUser();
        // Favouriting events 1 to 21 on the server before Home opens means Home's first load sees
        // them all.
        for (int id = 1; id <= 21; id++) {
            toggleOnServer(id);
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView favourites = favourites(activity);
        // Page 1 holds 20 events, so the 21 rows are those events plus the trailing row.
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() == 21);
        // Reaching row 20 makes the list load page 2, after which row 21 is the end-of-list row.
        TestSupport.row(favourites, 20);
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() == 22);
        assertEquals("Portrait Photography Walk", text(TestSupport.row(favourites, 20), R.id.tvTitle));
        assertEquals("No more events.", text(TestSupport.row(favourites, 21), R.id.tvNoMoreData));

        // Favouriting event 22 on the home list reloads page 1 in place of both pages.
        TestSupport.row(favourites, 0);
        View kidsCoding = TestSupport.row(list(activity, 0), 12);
        assertEquals("Kids Coding Club", text(kidsCoding, R.id.tvTitle));
        kidsCoding.findViewById(R.id.ivFavEvent).performClick();
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() != 22);
        // 21 rows: page 1's 20 events and the trailing row, with page 2 dropped.
        assertEquals(21, favourites.getAdapter().getItemCount());

        TestSupport.row(favourites, 0).findViewById(R.id.ivFavEvent).performClick();
        // Unfavouriting the first row removes just that row, taking 21 rows to 20 without a
        // reload.
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() == 20);
        assertEquals("Community Park Run", text(TestSupport.row(favourites, 0), R.id.tvTitle));
        assertEquals(View.GONE, noData(favourites).getVisibility());

        // The server holds events 2-22: page 1 is 2-21, page 2 is 22.
        TestSupport.pullToRefresh(swipe(favourites));
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() == 21);
        assertEquals("Community Park Run", text(TestSupport.row(favourites, 0), R.id.tvTitle));
        TestSupport.row(favourites, 20);
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() == 22);
        // Page 2 now holds only event 22.
        assertEquals("Kids Coding Club", text(TestSupport.row(favourites, 20), R.id.tvTitle));
    }

    /** Favourites an event for the signed-in user as another device would, with no broadcast. */
    private static void toggleOnServer(int eventId) {
        // The callback may run on another thread, so the result is passed through an
        // AtomicInteger.
        AtomicInteger done = new AtomicInteger();
        new EventRepository().toggleFavorite(eventId, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // Any failure ends the test.
                throw new AssertionError(throwable);
            }

            @Override
            public void onSuccess(Response<?> response) {
                done.set(response.code());
            }
        });
        // Waits for an HTTP 200 from the toggle.
        TestSupport.waitUntil(() -> done.get() == 200);
    }

    private static TextView noData(RecyclerView list) {
        // The no-data text sits in the list's grandparent, beside the swipe layout that holds the
        // list.
        return ((View) list.getParent().getParent()).findViewById(R.id.tvNoData);
    }

    private static SwipeRefreshLayout swipe(RecyclerView list) {
        // The pull-to-refresh layout wraps the list directly.
        return (SwipeRefreshLayout) list.getParent();
    }
}
