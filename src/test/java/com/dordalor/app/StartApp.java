/*
 * Prints what the app shows instead of asserting anything. It starts the backend, finds the
 * launcher activity through the package manager's launch intent and builds it through setup. It
 * prints its visible texts, runs the main looper four seconds ahead and prints the same activity's
 * window again.
 */
package com.dordalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not a test: surefire runs it only when named): starts the backend
 * stand-in, launches the manifest's launcher activity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        // This must come first so that api.base.url is set before the app makes any request.
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        print("Splash", activity);
        // idleFor moves the looper clock ahead, running every message due within those four
        // seconds, such as delayed splash work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        print("After the splash", activity);
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
