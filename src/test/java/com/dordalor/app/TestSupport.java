package com.dordalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordalor.app.viewmodels.SignUpViewModel;
import com.dordalor.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in once, points the app at it, and waits for the app's async work. */
public final class TestSupport {
    private static BackendServer backend;
    private static int users;

    private TestSupport() {
    }

    /** Must run before the app's RetrofitClient is first used. */
    public static synchronized void startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("api.base.url", backend.baseUrl());
        }
    }

    /** Runs the main looper until the condition holds (network answers come from another thread). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up a new user through the app's own view model; the session is stored. Returns the email. */
    public static String signUpFreshUser() {
        startBackend();
        String email = "user" + (++users) + "." + System.nanoTime() + "@example.com";
        SignUpViewModel viewModel = new SignUpViewModel(RuntimeEnvironment.getApplication());
        viewModel.signUp("Test User", email, "secret12");
        waitUntil(() -> Boolean.TRUE.equals(viewModel.getLoginSuccess().getValue()));
        return email;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Launches MainActivity with the backend up, waits out the splash and returns a page of the auth tabs. */
    public static <T extends android.support.v4.app.Fragment> T authPage(Class<T> page) {
        startBackend();
        android.support.v4.app.FragmentActivity activity =
                org.robolectric.Robolectric.buildActivity(com.dordalor.app.views.activities.MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        return fragment(activity.getSupportFragmentManager(), page);
    }

    /** The fragment of the type that the manager holds. */
    public static <T extends android.support.v4.app.Fragment> T fragment(android.support.v4.app.FragmentManager manager, Class<T> type) {
        for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Scrolls the list to the adapter position, lays it out (without running the looper, so no
     * network answer slips in) and returns that row's view.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a finished pull-down gesture does: calls the layout's refresh listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
