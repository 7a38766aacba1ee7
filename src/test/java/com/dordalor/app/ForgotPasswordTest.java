/*
 * Drives the forgot-password dialog reached from the sign-in tab and checks the toast each
 * submission produces. The submit helper opens the dialog from the link, types the email and
 * presses submit, idling the main looper after each click so that fragment transactions and click
 * handlers run. The dialog helper finds the fragment by its "dialog" tag. A null from it means the
 * reset dialog has closed, which the successful case expects once the server has answered.
 */
package com.dordalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.dordalor.app.forgotpassword.ForgotPasswordFragment;
import com.dordalor.app.views.base.SignInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void theForgotPasswordLinkSendsTheResetAndShowsTheServersMessage() {
        SignInFragment page = TestSupport.authPage(SignInFragment.class);
        submit(page, "jane@example.com");
        TestSupport.waitUntil(() -> "Password reset instructions have been sent to jane@example.com"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(page));
    }

    @Test
    public void aBlankOrUnknownEmailShowsItsMessage() {
        SignInFragment page = TestSupport.authPage(SignInFragment.class);
        // A whitespace-only email is rejected before any request is sent, so the toast can be read
        // at once without waiting.
        submit(page, "  ");
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());

        // The same page is reused: submit opens the dialog again from the link, and the unknown
        // email goes to the server, so its text arrives asynchronously.
        submit(page, "nobody@example.com");
        TestSupport.waitUntil(() -> "No account found for nobody@example.com".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void submit(SignInFragment page, String email) {
        page.getView().findViewById(R.id.tvForgotPassword).performClick();
        // Idling lets the pending fragment transaction commit, so the dialog's view exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = dialog(page);
        ((EditText) dialog.getView().findViewById(R.id.etEmail)).setText(email);
        dialog.getView().findViewById(R.id.btSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment dialog(SignInFragment page) {
        Fragment dialog = page.getFragmentManager().findFragmentByTag("dialog");
        // The fragment must be added as well as of the right type, so a dismissed dialog that is
        // still found under the tag counts as gone.
        return dialog instanceof ForgotPasswordFragment && dialog.isAdded() ? dialog : null;
    }
}
