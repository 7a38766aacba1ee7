/*
 * Checks where the launch screen leads when no session is stored. MainActivity first shows a
 * SplashFragment in llRootMain. After the main looper's clock is advanced four seconds, the splash
 * is gone and the sign-in and sign-up tabs are shown. The second test destroys the activity before
 * the delay and checks that the delayed routing never fires: no activity is started and no tabs
 * are added.
 */
package com.dordalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.dordalor.app.views.activities.MainActivity;
import com.dordalor.app.views.base.SplashFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withoutSessionTheSplashLeadsToTheAuthTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llRootMain) instanceof SplashFragment);

        // Robolectric's paused looper runs delayed tasks only as its clock advances, and four
        // seconds covers the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sign in", tabs.getTabAt(0).getText().toString());
        assertEquals("Sign up", tabs.getTabAt(1).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llRootMain) == null);
    }

    @Test
    public void aSplashClosedBeforeItsDelayRoutesNowhere() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is destroyed while the splash's delayed task is still pending.
        splash.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertEquals(0, ((TabLayout) splash.get().findViewById(R.id.tabLayout)).getTabCount());
    }
}
