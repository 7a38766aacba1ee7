package com.dordalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dordalor.app.views.activities.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test: surefire runs it only when named): starts the backend
 * stand-in, launches the launcher activity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.startBackend();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Splash", activity);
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
