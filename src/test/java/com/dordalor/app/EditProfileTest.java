/*
 * Drives the edit-profile screen end to end under Robolectric. Each test signs up a fresh user,
 * opens Home and taps the profile tab's edit button. The first test sets gender, birth date and a
 * camera photo, saves, and then checks the profile tab, the stored session and the uploaded file.
 * The second test checks the blank-name toast and the expired-session path.
 */
package com.dordalor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dordalor.app.repository.api2.RetrofitClient;
import com.dordalor.app.repository.prefs.SessionStorage;
import com.dordalor.app.utils.ApplicationGlobal;
import com.dordalor.app.utils.StoragePaths;
import com.dordalor.app.views.activities.HomeActivity;
import com.dordalor.app.views.activities.MainActivity;
import com.dordalor.app.views.base.EditProfileFragment;
import com.dordalor.app.views.base.ProfileFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Registering the shadow here applies it to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditProfileTest.FileImageDecoder.class)
public class EditProfileTest {
    private HomeActivity home;
    private View tab;
    private View edit;

    /** Host part: Robolectric lacks SDK 35's ImageDecoder-from-file, used by MediaStore.insertImage. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            // Opens a stream on the descriptor and hands it to the stream-based decoder with an
            // 8192-byte scratch buffer; the length argument is not used.
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
        }
    }

    @Test
    public void editedProfileIsSavedAndShownOnTheProfileTab() throws IOException {
        String email = TestSupport.signUpFreshUser();
        openEditProfile();
        assertEquals("", ((TextView) tab.findViewById(R.id.tvGenderAge)).getText().toString());
        assertEquals(Arrays.asList("Edit profile", "Test User", email, "Save"), TestSupport.texts(edit));

        edit.findViewById(R.id.tvGender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFemale).performClick();
        edit.findViewById(R.id.tvDob).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("date_picker")).getDialog();
        // DatePicker months count from 0, so 5 is June. The form shows 15 Jun, 1985, and the age
        // check below builds the same date with month 6.
        picker.updateDate(1985, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Female", "15 Jun, 1985"), TestSupport.texts(edit).subList(3, 5));

        edit.findViewById(R.id.sdvUserImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        // Without the permission, tapping camera asks for it. Robolectric records that request as
        // a started activity, and the result below must carry its request code.
        int request = shadowOf(home).getNextStartedActivityForResult().requestCode;
        home.onRequestPermissionsResult(request, new String[0], new int[0]); // interrupted: no results
        assertEquals(home.getString(R.string.enable_storage_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.sdvUserImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        // The app has already created the empty file the camera should fill. The test takes the
        // first file in the photos directory as that file and writes a 2400 by 1800 JPEG into it.
        File photo = new File(StoragePaths.INSTANCE.getPhotosDirectory()).listFiles()[0];
        ImageIO.write(new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data, so the app must find the photo through the file it prepared.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> shows(edit, Uri.parse("file://" + photo)));
        // By now the file on disk has been rewritten 1200 pixels wide, half the 2400 written
        // above.
        assertEquals(1200, ImageIO.read(photo).getWidth());

        ((TextView) edit.findViewById(R.id.etFullName)).setText("Jo Smith");
        edit.findViewById(R.id.btSaveProfile).performClick();
        // Saving pops the edit screen off the back stack, which leaves the home container with no
        // fragment.
        TestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.flHomeFragContainer) == null);
        assertEquals(home.getString(R.string.your_profile_has_been_successfully_updated), ShadowToast.getTextOfLatestToast());
        // The age is whole years from 15 June 1985 to today, as the profile tab shows it after the
        // gender.
        int age = Period.between(LocalDate.of(1985, 6, 15), LocalDate.now()).getYears();
        assertEquals(Arrays.asList("Profile", "Jo Smith", "Female, " + age), TestSupport.texts(tab).subList(0, 3));
        String picture = new SessionStorage(home).getUserProfile().getImage();
        // The tab asks for the stored image URL at 96 by 96, the size query the app appends to
        // image URLs.
        assertTrue(shows(tab, Uri.parse(picture + "?width=96&height=96")));
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(picture).build()).execute().body().bytes();
        // Fetching the stored URL returns exactly the resized file's bytes, so the upload sent
        // that file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served);
    }

    @Test
    public void blankNameIsRefusedAndAnExpiredSessionRestartsToMain() {
        TestSupport.signUpFreshUser();
        openEditProfile();
        ((TextView) edit.findViewById(R.id.etFullName)).setText("  ");
        // Two spaces count as an empty name, so saving stops at the toast.
        edit.findViewById(R.id.btSaveProfile).performClick();
        assertEquals(home.getString(R.string.empty_fullname), ShadowToast.getTextOfLatestToast());

        // Ends the session on the server while the app keeps its session id, so the next save gets
        // an expired-session reply.
        RetrofitClient.INSTANCE.getApiService().logout(ApplicationGlobal.Companion.getSessionId(), "en").blockingFirst();
        ((TextView) edit.findViewById(R.id.etFullName)).setText("Jo Smith");
        edit.findViewById(R.id.btSaveProfile).performClick();
        // On that reply the app shows a toast, starts MainActivity, clears the stored login and
        // finishes Home.
        TestSupport.waitUntil(home::isFinishing);
        assertEquals(home.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionStorage(home).isLoggedIn());
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions and dialogs
        // shown by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openEditProfile() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        tab = TestSupport.fragment(home.getSupportFragmentManager(), ProfileFragment.class).getView();
        tab.findViewById(R.id.btEditProfile).performClick();
        idle();
        edit = ((EditProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.flHomeFragContainer)).getView();
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static boolean shows(View screen, Uri uri) {
        SimpleDraweeView image = screen.findViewById(R.id.sdvUserImage);
        // Returns false while the view has no controller yet, so waitUntil can poll it. Otherwise
        // it compares the view's request with one freshly built for the URI.
        return image.getController() != null
                && image.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(uri).build());
    }
}
