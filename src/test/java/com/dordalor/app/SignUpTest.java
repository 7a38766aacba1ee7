/*
 * Robolectric tests of the sign-up flow. The first test goes from the sign-in tab to the sign-up
 * tab, registers a new address and waits for HomeActivity to start. It then checks the stored
 * session and logs in with the same password through RetrofitClient. The second test calls
 * SignUpViewModel directly to fix the order of its validation errors. The third test checks the
 * local blank-name toast and the server's text for a taken email. Network answers arrive off the
 * main thread, so each test uses tap to run the click and then TestSupport.waitUntil to poll for
 * the result.
 */
package com.dordalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dordalor.app.repository.api2.RetrofitClient;
import com.dordalor.app.repository.prefs.SessionStorage;
import com.dordalor.app.viewmodels.BaseViewModel.ValidationError;
import com.dordalor.app.viewmodels.SignUpViewModel;
import com.dordalor.app.views.activities.HomeActivity;
import com.dordalor.app.views.base.SignInFragment;
import com.dordalor.app.views.base.SignUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signingUpFromTheSignInTabOpensHome() {
        SignInFragment signIn = TestSupport.authPage(SignInFragment.class);
        Activity activity = signIn.getActivity();
        signIn.getView().findViewById(R.id.tvSignUp).performClick();
        // Index 1 of the auth pager is the sign-up tab, so the link must have switched pages.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        // The nanoTime suffix keeps the address from matching one already registered on the
        // running backend.
        String email = "sam." + System.nanoTime() + "@example.com";
        // Both tabs live in the same fragment manager, so the sign-up page is found through the
        // sign-in page's manager.
        SignUpFragment page = TestSupport.fragment(signIn.getFragmentManager(), SignUpFragment.class);
        tap(page, "Sam Fresh", email, "secret34");
        // peek leaves the intent queued; the get call below consumes it.
        TestSupport.waitUntil(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.getActivity().isFinishing());
        SessionStorage storage = new SessionStorage(activity);
        assertTrue(storage.isLoggedIn());
        assertEquals("Sam Fresh", storage.getUserProfile().getFull_name());
        // The server now holds the account: its password signs in.
        assertEquals(200, RetrofitClient.INSTANCE.getApiService()
                .login(email, "secret34", "d", "Android", "", "en").blockingFirst().code());
    }

    @Test
    public void signUpChecksEachFieldBlankBeforeItsFormat() {
        SignUpViewModel viewModel = new SignUpViewModel(RuntimeEnvironment.getApplication());
        // Each row is {full name, email, password}, and row i must produce expected[i]. A field of
        // only spaces counts as empty. Every row has a later field that would also fail, so a row
        // passes only if the earlier check wins. For example, row 3 fails on the missing @ before
        // its empty password is looked at.
        String[][] inputs = {
                {" ", "", ""},
                {"Sam", " ", "x"},
                {"Sam", "sam.example.com", ""},
                {"Sam", "sam@example.com", " "},
                {"Sam", "sam@example.com", "12345"}};
        ValidationError[] expected = {ValidationError.EMPTY_FULLNAME, ValidationError.EMPTY_EMAIL,
                ValidationError.INVALID_EMAIL, ValidationError.EMPTY_PASSWORD, ValidationError.INVALID_PASSWORD};
        for (int i = 0; i < inputs.length; i++) {
            viewModel.signUp(inputs[i][0], inputs[i][1], inputs[i][2]);
            assertEquals(expected[i], viewModel.getValidationError().getValue());
        }
        // No row got past validation, so the loading state was never set.
        assertNull(viewModel.getLoadingData().getValue());
    }

    @Test
    public void signingUpWithATakenEmailShowsTheServersText() {
        SignUpFragment page = TestSupport.authPage(SignUpFragment.class);
        // The blank name is rejected without the network: the toast is there as soon as tap has
        // idled the looper.
        tap(page, "", "jane@example.com", "secret12");
        assertEquals("Please enter your full name.", ShadowToast.getTextOfLatestToast());

        tap(page, "Jane Again", "JANE@example.com", "secret12");
        TestSupport.waitUntil(() -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-up must start no activity and store no session.
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
        assertFalse(new SessionStorage(page.getActivity()).isLoggedIn());
    }

    /**
     * tap only runs what the click posts to the main looper; callers that need a network answer
     * wait with waitUntil afterwards.
     */
    private static void tap(SignUpFragment page, String fullName, String email, String password) {
        ((EditText) page.getView().findViewById(R.id.etFullName)).setText(fullName);
        ((EditText) page.getView().findViewById(R.id.etEmail)).setText(email);
        ((EditText) page.getView().findViewById(R.id.etPassword)).setText(password);
        page.getView().findViewById(R.id.btSignUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
