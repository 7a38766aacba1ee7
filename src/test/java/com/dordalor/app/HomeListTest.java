/*
 * Exercises the home screen's event lists for a signed-up user: tab titles, row contents,
 * countdowns, favouriting across lists, sharing, paging with a load-more footer, pull-to-refresh
 * and error text. Each test builds HomeActivity through Robolectric and reaches the lists through
 * helpers. homeTabs takes the activity's first fragment, and list takes one of its child fragments
 * by tab index and waits until that adapter has items. heart reads the resource id a favourite
 * icon was created from. Server answers arrive asynchronously and are waited for, while work
 * posted on the main thread only needs the looper idled.
 */
package com.dordalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.app.utils.ApplicationGlobal;
import com.dordalor.app.views.activities.HomeActivity;
import com.dordalor.app.views.base.FavoritesFragment;
import com.dordalor.app.views.base.HomeTabsFragment;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.UnknownHostException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Test
    public void homeTabShowsFeaturedAndAllEvents() {
        TestSupport.signUpFreshUser();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        TabLayout tabs = homeTabs(activity).getView().findViewById(R.id.tabLayout);
        assertEquals("Featured", tabs.getTabAt(0).getText().toString());
        assertEquals("Events", tabs.getTabAt(1).getText().toString());

        RecyclerView featured = list(activity, 0);
        // Row 0 of Featured is the event that has already started; its texts are read in layout
        // order, so index 0 is the short day-and-month stamp and index 1 the full date and time.
        View started = TestSupport.row(featured, 0);
        List<String> texts = TestSupport.texts(started);
        assertEquals("Jazz on the Quay", texts.get(2));
        assertEquals("Old Quay Stage, Millbrook", texts.get(3));
        assertEquals("Music", texts.get(4));
        assertEquals("0", texts.get(5));
        // The text is passed as the failure message, so a mismatch shows the actual value; "05
        // MAR" fits the pattern while "5 Mar" would not.
        assertTrue(texts.get(0), texts.get(0).matches("\\d\\d [A-Z]{3}"));
        assertTrue(texts.get(1), texts.get(1).matches("\\d\\d [A-Z][a-z]{2} \\d{4}, \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, started.findViewById(R.id.ivFeaturedEvent).getVisibility());
        // Street Food Night starts within hours: a running countdown.
        View soon = TestSupport.row(featured, 1);
        assertEquals("Street Food Night", text(soon, R.id.tvTitle));
        // Idling runs the countdown's posted tick so the field holds hours, minutes and seconds;
        // the pattern allows 00 to 03 hours for an event starting within hours.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(soon, R.id.tvCountDown).matches("0[0-3]:\\d\\d:\\d\\d"));

        tabs.getTabAt(1).select();
        // Row 1 of the Events tab is an event that is not featured, so its featured badge is
        // hidden.
        View plain = TestSupport.row(list(activity, 1), 1);
        assertEquals("Community Park Run", text(plain, R.id.tvTitle));
        assertEquals(View.GONE, plain.findViewById(R.id.ivFeaturedEvent).getVisibility());

        // Leaving the screen stops the rows' countdowns: nothing is left to run.
        home.pause().stop().destroy();
        // Idling two seconds after destruction would run any countdown tick still posted; a next
        // scheduled time of zero means the main looper has nothing queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void heartOnARowFavouritesOnTheServerAndEveryListFollows() {
        TestSupport.signUpFreshUser();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView featured = list(activity, 0);
        RecyclerView all = list(activity, 1);
        // Row 0 of the Events list is bound before the click, so the later check covers a row that
        // was already shown when the favourite changed.
        TestSupport.row(all, 0);

        TestSupport.row(featured, 0).findViewById(R.id.ivFavEvent).performClick();
        TestSupport.waitUntil(() -> heart(TestSupport.row(featured, 0)) == R.drawable.ic_cardfavourite_active);
        assertEquals(R.drawable.ic_cardfavourite_active, heart(TestSupport.row(all, 0)));
        RecyclerView favourites = favourites(activity);
        // The favourites list is filled from the server after the toggle, so its count is awaited
        // rather than read at once.
        TestSupport.waitUntil(() -> favourites.getAdapter().getItemCount() == 2);
        assertEquals("Jazz on the Quay", text(TestSupport.row(favourites, 0), R.id.tvTitle));

        // The favourite is toggled back from the other list, which shows the state is shared:
        // Featured's heart clears too and the favourites list empties.
        TestSupport.row(all, 0).findViewById(R.id.ivFavEvent).performClick();
        TestSupport.waitUntil(() -> heart(TestSupport.row(featured, 0)) == R.drawable.ic_card_favourite);
        assertEquals(R.drawable.ic_card_favourite, heart(TestSupport.row(all, 0)));
        assertEquals(0, favourites.getAdapter().getItemCount());
    }

    @Test
    public void shareIconOffersTheEventText() {
        TestSupport.signUpFreshUser();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.row(list(activity, 0), 0).findViewById(R.id.ivShareEvent).performClick();

        // The share click starts a chooser that wraps an ACTION_SEND intent; Robolectric records
        // the started intent rather than showing it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("Jazz on the Quay on [A-Z][a-z]{2}, \\d\\d [A-Z][a-z]{2} \\d{4} at Old Quay Stage, Millbrook"));
    }

    @Test
    public void pagesLoadAtTheFooterUntilAShortPageAndRefreshStartsOver() {
        TestSupport.signUpFreshUser();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView featured = list(activity, 0);
        // 21 items are one page of 20 events plus the footer. Binding the footer at index 20
        // requests the next page, and 26 items mean 5 more events; a page shorter than 20 ends
        // paging, so the footer swaps its spinner for the no-more text.
        TestSupport.waitUntil(() -> featured.getAdapter().getItemCount() == 21);

        View footer = TestSupport.row(featured, 20);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.progressBar).getVisibility());
        TestSupport.waitUntil(() -> featured.getAdapter().getItemCount() == 26);
        assertEquals("Chocolate Making Class", text(TestSupport.row(featured, 24), R.id.tvTitle));
        footer = TestSupport.row(featured, 25);
        assertEquals(View.GONE, footer.findViewById(R.id.progressBar).getVisibility());
        assertEquals("No more events.", text(footer, R.id.tvNoMoreData));

        TestSupport.row(featured, 0);
        TestSupport.pullToRefresh(activity.findViewById(R.id.swipeRefreshLayout));
        // A refresh reloads from the first page, replacing the 25 loaded events with 20 events
        // plus the footer.
        TestSupport.waitUntil(() -> featured.getAdapter().getItemCount() == 21);
        assertEquals("Jazz on the Quay", text(TestSupport.row(featured, 0), R.id.tvTitle));
    }

    @Test
    public void serverErrorAndNetworkFailureShowTheirText() {
        TestSupport.startBackend();
        // An unknown session id makes the server reject the events request, and the list's
        // empty-state text shows the server's message.
        ApplicationGlobal.Companion.setSessionId("unknown-session");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView noData = homeTabs(activity).getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.tvNoData);
        TestSupport.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("Session expired, please log in again", noData.getText().toString());

        // Every Observable assembled from a Retrofit class is replaced with one that fails with
        // UnknownHostException, which gives network failure without stopping the backend; every
        // other Observable passes through unchanged.
        RxJavaPlugins.setOnObservableAssembly(o -> o.getClass().getName().startsWith("retrofit2.")
                ? Observable.error(new UnknownHostException("offline")) : o);
        try {
            TestSupport.pullToRefresh(noData.getRootView().findViewById(R.id.swipeRefreshLayout));
            TestSupport.waitUntil(() -> noData.getText().toString().startsWith("No internet"));
        } finally {
            // The assembly hook is global to RxJava, so it is cleared in finally even when the
            // wait fails; otherwise later tests would stay offline.
            RxJavaPlugins.setOnObservableAssembly(null);
        }
    }

    private static HomeTabsFragment homeTabs(HomeActivity activity) {
        // Relies on the home tabs fragment being the first fragment held by the activity's
        // manager.
        return (HomeTabsFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    static RecyclerView list(HomeActivity activity, int tab) {
        Fragment list = homeTabs(activity).getChildFragmentManager().getFragments().get(tab);
        RecyclerView recyclerView = list.getView().findViewById(R.id.recyclerView);
        // Callers receive a list whose first answer has already filled the adapter, so they can
        // read rows straight away.
        TestSupport.waitUntil(() -> recyclerView.getAdapter().getItemCount() > 0);
        return recyclerView;
    }

    static RecyclerView favourites(HomeActivity activity) {
        return TestSupport.fragment(activity.getSupportFragmentManager(), FavoritesFragment.class).getView().findViewById(R.id.recyclerView);
    }

    static int heart(View row) {
        // The icon is compared by the resource id its drawable was created from, which tells which
        // heart image is set without comparing bitmaps.
        return shadowOf(((ImageView) row.findViewById(R.id.ivFavEvent)).getDrawable()).getCreatedFromResId();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
