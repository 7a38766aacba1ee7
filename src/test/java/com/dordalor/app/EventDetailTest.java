/*
 * Tests the event detail screen as it is opened from Home's featured list for a freshly signed-up
 * user. Each test taps a row, takes the intent Home started and builds the detail activity from
 * it. It then checks texts, images, intents and the results of server calls, reopening Home where
 * a change must persist. Drawable ids and image URIs are read through Robolectric shadows and the
 * Fresco controller's text, since the views expose neither directly.
 */
package com.dordalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.app.repository.models.Event;
import com.dordalor.app.utils.ApplicationGlobal;
import com.dordalor.app.viewmodels.EventDetailViewModel;
import com.dordalor.app.views.activities.EventDetailActivity;
import com.dordalor.app.views.activities.HomeActivity;
import com.dordalor.app.views.base.HomeTabsFragment;
import com.dordalor.app.views.base.ImageFragment;
import com.dordalor.app.views.dialogs.ImagePreviewFragment;
import com.facebook.drawee.view.DraweeView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8-9: the event detail screen, opened from the featured home list (events in id order). */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    private HomeActivity home;
    /**
     * The featured tab's list of the current Home. openHome replaces it, so rows always come from
     * the newest Home.
     */
    private RecyclerView list;

    @Before
    public void signInAndOpenHome() {
        TestSupport.signUpFreshUser();
        openHome();
    }

    @Test
    public void tappedRowShowsTheEventWithImagePreviewMapAndShare() {
        EventDetailActivity detail = openFromList(0);
        Event e = detail.getIntent().getParcelableExtra("event");
        assertEquals("Jazz on the Quay", e.getTitle());
        // Lists the whole screen's texts in layout order: event fields mixed with fixed values of
        // the first event, with the title appearing twice.
        assertEquals(Arrays.asList(e.getShort_date(), e.getFormatted_start_time(), e.getTitle(), e.getLocation(),
                "Music", e.getCount(), e.getTitle(), e.getDate(), "3 hours", "Free", e.getDescription(),
                "Quay Sounds", e.getHost_description(), "Interested", "Check in"),
                TestSupport.texts(detail.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivFeaturedEvent).getVisibility());
        // The heart is empty because the fresh user has not favourited the event yet.
        assertEquals(R.drawable.ic_card_favourite, drawableId(detail.getWindow().getDecorView(), R.id.ivFavEvent));
        // The header image is requested with a size query, while the preview below asks for the
        // bare image URL.
        assertTrue(imageUri(detail.findViewById(R.id.sdvEventImage)).startsWith(e.getImage() + "?width="));
        String map = imageUri(detail.findViewById(R.id.sdvEventLocImage));
        // The map is a static map image with a marker at the event's latitude and longitude.
        assertTrue(map, map.startsWith("http://maps.googleapis.com/maps/api/staticmap?")
                && map.contains("&markers=" + e.getLatitude() + "," + e.getLongitude() + "&"));

        detail.findViewById(R.id.sdvEventImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImagePreviewFragment preview = (ImagePreviewFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(1, ((ViewPager) preview.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, preview.getView().findViewById(R.id.circlePagerIndicator).getVisibility());
        Fragment page = preview.getChildFragmentManager().getFragments().get(0);
        assertTrue(page instanceof ImageFragment);
        assertEquals(e.getImage(), imageUri(page.getView().findViewById(R.id.zdvImage)));

        detail.findViewById(R.id.sdvEventLocImage).performClick();
        // Until a package with the name below is installed, tapping the map starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(detail.getPackageManager()).installPackage(maps);
        detail.findViewById(R.id.sdvEventLocImage).performClick();
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions are a view intent with the event's coordinates as the destination.
        assertEquals("http://maps.google.com/?daddr=" + e.getLatitude() + "," + e.getLongitude(), directions.getDataString());

        detail.findViewById(R.id.ivShareEvent).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser whose wrapped intent carries a sentence built from the
        // title, date and location.
        assertEquals("Jazz on the Quay on " + e.getDate() + " at " + e.getLocation(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteInterestedAndCheckInFollowTheServer() {
        EventDetailActivity detail = openFromList(0);
        int count = Integer.parseInt(text(detail, R.id.tvInterestedCount));

        detail.findViewById(R.id.ivFavEvent).performClick();
        TestSupport.waitUntil(() -> drawableId(detail.getWindow().getDecorView(), R.id.ivFavEvent) == R.drawable.ic_cardfavourite_active);
        // The still-open Home's row shows the active heart too, without a reload.
        assertEquals(R.drawable.ic_cardfavourite_active, drawableId(row(0), R.id.ivFavEvent));

        detail.findViewById(R.id.btnInterested).performClick();
        // Interested adds one to the count and turns the button text white, and the loader dialog
        // is dismissed.
        TestSupport.waitUntil(() -> text(detail, R.id.tvInterestedCount).equals(String.valueOf(count + 1)));
        assertEquals(detail.getColor(R.color.colorWhite), ((Button) detail.findViewById(R.id.btnInterested)).getCurrentTextColor());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Button checkIn = detail.findViewById(R.id.btnCheckIn);
        checkIn.performClick();
        TestSupport.waitUntil(() -> checkIn.getText().toString().equals("Checked in"));
        assertFalse(checkIn.isEnabled());

        // A new Home and detail screen load from the server, so all three changes must have been
        // stored there.
        openHome();
        EventDetailActivity again = openFromList(0);
        assertEquals(R.drawable.ic_cardfavourite_active, drawableId(again.getWindow().getDecorView(), R.id.ivFavEvent));
        assertEquals(String.valueOf(count + 1), text(again, R.id.tvInterestedCount));
        assertEquals("Checked in", text(again, R.id.btnCheckIn));

        again.findViewById(R.id.btnInterested).performClick();
        // Tapping interested again takes the count back down by one and the text back to the
        // primary colour.
        TestSupport.waitUntil(() -> text(again, R.id.tvInterestedCount).equals(String.valueOf(count)));
        assertEquals(again.getColor(R.color.colorPrimary), ((Button) again.findViewById(R.id.btnInterested)).getCurrentTextColor());
    }

    @Test
    public void expiredSessionLeavesInterestedAsItWasAndDropsTheLoader() {
        EventDetailActivity detail = openFromList(0);
        String count = text(detail, R.id.tvInterestedCount);
        // Replaces the app's session id with one the server does not know, so the next call fails
        // as expired.
        ApplicationGlobal.Companion.setSessionId("expired");
        detail.findViewById(R.id.btnInterested).performClick();
        // Gets the activity's own view model, since ViewModelProviders scopes it to the activity.
        EventDetailViewModel viewModel = ViewModelProviders.of(detail).get(EventDetailViewModel.class);
        TestSupport.waitUntil(() -> viewModel.getErrorData().getValue() != null);
        assertEquals("Session expired, please log in again", viewModel.getErrorData().getValue().getErrorMessage());
        // The loader is dismissed, and the count and colour stay as they were.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, text(detail, R.id.tvInterestedCount));
        assertEquals(detail.getColor(R.color.colorPrimary), ((Button) detail.findViewById(R.id.btnInterested)).getCurrentTextColor());
    }

    @Test
    public void countdownShowsStartTimeBeyondThreeDaysCheckInOnceStartedElseLiveTime() {
        // The featured list skips some ids, so row 8 holds event 14.
        EventDetailActivity later = openFromList(8);
        Event e = later.getIntent().getParcelableExtra("event");
        assertEquals(14, e.getId());
        assertEquals(e.getFormatted_start_time(), text(later, R.id.tvCountDown));
        assertEquals(View.GONE, later.findViewById(R.id.btnCheckIn).getVisibility());

        EventDetailActivity started = openFromList(0);
        assertEquals(((Event) started.getIntent().getParcelableExtra("event")).getFormatted_start_time(),
                text(started, R.id.tvCountDown));
        assertEquals(View.VISIBLE, started.findViewById(R.id.btnCheckIn).getVisibility());

        // Opens event 3 once and keeps the controller, so the test can close that screen and later
        // see that its countdown no longer moves.
        ActivityController<EventDetailActivity> closed = open(1);
        String closedAt = text(closed.get(), R.id.tvCountDown);
        closed.pause().stop().destroy();
        EventDetailActivity soon = openFromList(1);
        assertEquals(3, ((Event) soon.getIntent().getParcelableExtra("event")).getId());
        // A live countdown in hours, minutes and seconds, with hours from 00 to 02.
        assertTrue(text(soon, R.id.tvCountDown), text(soon, R.id.tvCountDown).matches("0[0-2]:[0-5]\\d:[0-5]\\d"));
        assertEquals(View.GONE, soon.findViewById(R.id.btnCheckIn).getVisibility());
        // Advancing the main looper's clock by three hours carries the countdown past the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertEquals("Event ongoing", text(soon, R.id.tvCountDown));
        assertEquals(View.VISIBLE, soon.findViewById(R.id.btnCheckIn).getVisibility());
        assertEquals(closedAt, text(closed.get(), R.id.tvCountDown)); // a closed screen's countdown stopped
    }

    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment tabs = TestSupport.fragment(home.getSupportFragmentManager(), HomeTabsFragment.class);
        Fragment featured = tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getBoolean("isFeatured")).findFirst().get();
        list = featured.getView().findViewById(R.id.recyclerView);
        // Rows load from the server, so the test waits for the first ones.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    private EventDetailActivity openFromList(int position) {
        // Only the activity is needed here; open also returns the controller for closing the
        // screen.
        return open(position).get();
    }

    /** Taps the featured list's row at the position and opens the detail screen it asks for. */
    private ActivityController<EventDetailActivity> open(int position) {
        // Home starts the detail screen on a tap of the row's clParent view. The test checks the
        // intent's target and then builds the activity itself from the same intent, running it
        // through setup.
        row(position).findViewById(R.id.clParent).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EventDetailActivity.class, intent).setup();
    }

    private View row(int position) {
        return TestSupport.row(list, position);
    }

    private static String text(EventDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawableId(View parent, int id) {
        // Robolectric records which resource a drawable was created from, so hearts can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The URI a Fresco view was given (its controller's image request names it). */
    private static String imageUri(View draweeView) {
        String controller = String.valueOf(((DraweeView<?>) draweeView).getController());
        // Captures what lies between "ImageRequest{uri=" and ", cacheChoice=" in the controller's
        // text. The (?s) flag lets the match span line breaks, and if there is no such part the
        // whole text comes back.
        return controller.replaceAll("(?s).*ImageRequest\\{uri=(.*?), cacheChoice=.*", "$1");
    }
}
