/*
 * Covers signing in from the view model and from the sign-in tab, field validation, the mapping of
 * transport errors and startup with a stored session. The view model test checks that a successful
 * answer is stored in SessionStorage and copied into ApplicationGlobal, and that the stored id
 * works with the liked-events API. The UI tests go through tap, which fills both fields, presses
 * sign in and idles the looper. signIn then waits until an activity start is recorded, which marks
 * a successful sign-in. The last test simulates a new process by clearing the in-memory id and
 * running the application's onCreate again.
 */
package com.dordalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dordalor.app.repository.api2.ApiErrorHelper;
import com.dordalor.app.repository.api2.RetrofitClient;
import com.dordalor.app.repository.prefs.SessionStorage;
import com.dordalor.app.utils.ApplicationGlobal;
import com.dordalor.app.viewmodels.SignInViewModel;
import com.dordalor.app.views.activities.HomeActivity;
import com.dordalor.app.views.activities.MainActivity;
import com.dordalor.app.views.base.SignInFragment;

import java.net.SocketTimeoutException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInViewModelStoresTheServersSessionAndShowsItsError() {
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        SignInViewModel viewModel = new SignInViewModel(app);
        viewModel.signIn("jane@example.com", "secret12");
        TestSupport.waitUntil(() -> Boolean.TRUE.equals(viewModel.getLoginSuccess().getValue()));

        SessionStorage storage = new SessionStorage(app);
        assertTrue(storage.isLoggedIn());
        assertEquals("Jane Doe", storage.getUserProfile().getFull_name());
        assertEquals(storage.getSessionId(), ApplicationGlobal.Companion.getSessionId());
        // The stored session must work on another endpoint as well: the server answers 200.
        assertEquals(200, RetrofitClient.INSTANCE.getApiService()
                .listLikedEvents(storage.getSessionId(), 1, 20, "UTC", "en").blockingFirst().code());

        // A second attempt on the same view model with a wrong password reports the server's
        // message through errorData.
        viewModel.signIn("jane@example.com", "wrong-password");
        TestSupport.waitUntil(() -> viewModel.getErrorData().getValue() != null);
        assertEquals("Invalid email or password", viewModel.getErrorData().getValue().getErrorMessage());
    }

    @Test
    public void signingInOnTheSignInTabOpensHome() {
        SignInFragment page = TestSupport.authPage(SignInFragment.class);
        Activity activity = page.getActivity();

        signIn(page, "jane@example.com", "secret12");

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(new SessionStorage(activity).isLoggedIn());
        assertEquals("jane@example.com", new SessionStorage(activity).getUserProfile().getEmail());
    }

    @Test
    public void signInShowsTheFirstBlankFieldThenTheServersText() {
        SignInFragment page = TestSupport.authPage(SignInFragment.class);

        tap(page, "", "");
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
        // A whitespace-only password counts as blank and fails before any request.
        tap(page, "jane@example.com", "   ");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());

        // A wrong password reaches the server. Afterwards no activity has started, nothing is
        // stored and the progress dialog is no longer showing.
        tap(page, "jane@example.com", "secret13");
        TestSupport.waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
        assertFalse(new SessionStorage(page.getActivity()).isLoggedIn());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void transportFailuresShowNoInternetAndOthersTheGenericText() {
        // A timeout counts as a transport failure and maps to the no-internet text, while another
        // exception maps to the generic failure text.
        assertEquals(R.string.no_internet, ApiErrorHelper.INSTANCE.getErrorMessageRes(new SocketTimeoutException()));
        assertEquals(R.string.retrofit_failure, ApiErrorHelper.INSTANCE.getErrorMessageRes(new IllegalStateException()));
    }

    @Test
    public void launchingAgainAfterSigningInGoesStraightHome() {
        signIn(TestSupport.authPage(SignInFragment.class), "jane@example.com", "secret12");
        Application app = RuntimeEnvironment.getApplication();
        String stored = new SessionStorage(app).getSessionId();

        // A new process: the in-memory session is gone until the application restores it.
        ApplicationGlobal.Companion.setSessionId("");
        // Running onCreate again on the same application restores the in-memory id from the stored
        // session.
        app.onCreate();
        assertEquals(stored, ApplicationGlobal.Companion.getSessionId());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the splash delay, a stored session leads straight to HomeActivity rather than the
        // auth tabs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent started = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void tap(SignInFragment page, String email, String password) {
        ((EditText) page.getView().findViewById(R.id.etEmail)).setText(email);
        ((EditText) page.getView().findViewById(R.id.etPassword)).setText(password);
        page.getView().findViewById(R.id.btSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(SignInFragment page, String email, String password) {
        tap(page, email, password);
        // Peeking leaves the recorded intent in place, so callers can still take it with
        // getNextStartedActivity.
        TestSupport.waitUntil(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);
    }
}
