/*
 * Covers the profile tab: the shown profile, changing the password, logging out and the terms and
 * privacy pages. Each test signs in or signs up first. openProfileTab then builds HomeActivity,
 * moves the ViewPager to page 3 and stores the activity and the profile fragment's view in home
 * and tab, which the other helpers read, so it must run before changePassword, assertPage or
 * assertToast. Dialogs are found through the "dialog" tag. eventsAnswerCode calls the events API
 * directly to learn whether the server still accepts a session.
 */
package com.dordalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordalor.app.repository.api2.RetrofitClient;
import com.dordalor.app.repository.prefs.SessionStorage;
import com.dordalor.app.utils.ApplicationGlobal;
import com.dordalor.app.viewmodels.SignInViewModel;
import com.dordalor.app.views.activities.HomeActivity;
import com.dordalor.app.views.activities.MainActivity;
import com.dordalor.app.views.base.ProfileFragment;
import com.dordalor.app.views.dialogs.WebPageDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by openProfileTab and null until it has run.
     */
    private HomeActivity home;
    private View tab;

    @Test
    public void profileTabShowsTheSignedInProfile() {
        signIn("jane@example.com", "secret12");
        openProfileTab();
        // Age is whole years since the stored birth date: the day before the birthday gives one
        // year less than the birthday itself.
        int age = Period.between(LocalDate.of(1990, 3, 5), LocalDate.now()).getYears();
        assertEquals(Arrays.asList("Profile", "Jane Doe", "Female, " + age), TestSupport.texts(tab).subList(0, 3));
    }

    @Test
    public void changedPasswordSignsIn() {
        String email = TestSupport.signUpFreshUser();
        openProfileTab();
        // The fresh user's sign-up password is the old one here.
        changePassword("secret12", "newpass1", "newpass1");
        TestSupport.waitUntil(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
        // Signing in again through the view model with the new password shows the server really
        // changed it.
        signIn(email, "newpass1");
    }

    @Test
    public void changePasswordReportsTheFirstBrokenRuleThenTheServersText() {
        TestSupport.signUpFreshUser();
        openProfileTab();
        // Each attempt fixes the rule the previous one broke, so the toasts show the checks in
        // order: empty old password, empty new password, invalid new password, mismatched
        // confirmation.
        changePassword("", "abc", "abd");
        assertToast(R.string.empty_old_password);
        changePassword("secret12", "", "abd");
        assertToast(R.string.empty_new_password);
        changePassword("secret12", "abc", "abd");
        assertToast(R.string.invalid_new_password);
        changePassword("secret12", "abcdef", "abcdeg");
        assertToast(R.string.password_not_matched);
        // This attempt passes every local check and goes to the server; the server's error is
        // toasted and, unlike on success, the dialog stays open.
        changePassword("wrong123", "abcdef", "abcdef");
        TestSupport.waitUntil(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void logOutEndsTheSessionOnlyWhenConfirmed() {
        TestSupport.signUpFreshUser();
        openProfileTab();
        String session = ApplicationGlobal.Companion.getSessionId();
        tab.findViewById(R.id.tvLogout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(confirm).getMessage());
        // Cancelling must start nothing and leave the session valid on the server, so the events
        // call still answers 200.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(200, eventsAnswerCode(session));

        tab.findViewById(R.id.tvLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity, starts MainActivity and clears the stored login, and
        // the server now answers the old session with 403.
        TestSupport.waitUntil(home::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionStorage(home).isLoggedIn());
        assertEquals(403, eventsAnswerCode(session));
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        TestSupport.signUpFreshUser();
        openProfileTab();
        assertPage(R.id.tvTermsAndConditions, "Terms and conditions", "http://app.example/terms-and-conditions");
        assertPage(R.id.tvPrivacyPolicy, "Privacy policy", "http://app.example/privacy-policy");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(String email, String password) {
        // The backend is started here because signIn goes straight to the view model without
        // building any screen.
        TestSupport.startBackend();
        SignInViewModel viewModel = new SignInViewModel(RuntimeEnvironment.getApplication());
        viewModel.signIn(email, password);
        TestSupport.waitUntil(() -> Boolean.TRUE.equals(viewModel.getLoginSuccess().getValue()));
    }

    private void openProfileTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(3);
        idle();
        tab = TestSupport.fragment(home.getSupportFragmentManager(), ProfileFragment.class).getView();
    }

    private void changePassword(String oldPassword, String newPassword, String confirmation) {
        // A failed attempt leaves the dialog open, so the link is clicked only when no fragment
        // holds the tag, and later attempts reuse the same dialog.
        if (home.getSupportFragmentManager().findFragmentByTag("dialog") == null) {
            tab.findViewById(R.id.tvChangePassword).performClick();
            idle();
        }
        View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((TextView) dialog.findViewById(R.id.etOldPassword)).setText(oldPassword);
        ((TextView) dialog.findViewById(R.id.etNewPassword)).setText(newPassword);
        ((TextView) dialog.findViewById(R.id.etConfirmPassword)).setText(confirmation);
        // Clearing earlier toasts means the next assertion sees only this attempt's message, never
        // one left over from a previous call.
        ShadowToast.reset();
        dialog.findViewById(R.id.btChangePassword).performClick();
        idle();
    }

    private void assertPage(int link, String title, String url) {
        tab.findViewById(link).performClick();
        idle();
        WebPageDialog page = (WebPageDialog) home.getSupportFragmentManager().findFragmentByTag("dialog");
        // The page dialog's only text is its title.
        assertEquals(Arrays.asList(title), TestSupport.texts(page.getView()));
        assertEquals(url, shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        // Dismissing and idling frees the "dialog" tag, so the next assertPage finds its own page
        // and not this one.
        page.dismiss();
        idle();
    }

    private void assertToast(int message) {
        assertEquals(home.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static int eventsAnswerCode(String session) {
        // Requests the first page of 20 events for the given session and blocks for the response;
        // only its HTTP status code is used.
        return RetrofitClient.INSTANCE.getApiService().listEvents(session, 1, 0, 20, "UTC", "en").blockingFirst().code();
    }
}
