package com.dordalor.app.repository.api;

import b.a.f.a_2;

import c.c.b.i;

import com.dordalor.app.repository.api2.ApiCallback;
import com.dordalor.app.repository.api2.MultipartHelper;
import com.dordalor.app.repository.api2.RestClient;
import com.dordalor.app.utils.ApplicationGlobal;

import d.w;

import f.m;

import java.io.File;

public final class AccountRepository {

    /**
     * Only the session id and language are sent; nothing stored on the device is changed here.
     */
    public final b.a.b.b_2 logout(final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RestClient.Companion.get().logoutUser(ApplicationGlobal.Companion.getSessionId(),
                ApplicationGlobal.Companion.getLanguage())
                .b(b.a.h.a_2.a())
                .a(b.a.a.b.a_2.a())
                .c(new a_2() {

                    @Override
                    public void a_(Object o) {
                        handleResponse((m<?>) o);
                    }

                    @Override
                    public void a(Throwable t) {
                        i.b(t, "t");
                        networkRequestCallbacks.onFailure(t);

                    }

                    @Override
                    public void b_() {
                    }


                    public void handleResponse(final m<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }

    /**
     * imageFile may be null, but every text field is always sent, each wrapped by createTextBody.
     */
    public final b.a.b.b_2 updateProfile(File imageFile, String fullName, String gender,
                                          String dateOfBirth, String address, String city, String island, String country, final ApiCallback networkRequestCallbacks) {
        i.b(fullName, "fullName");
        i.b(gender, "gender");
        i.b(dateOfBirth, "dateOfBirth");
        i.b(address, "address");
        i.b(city, "city");
        i.b(island, "island");
        i.b(country, "country");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // This stays null when imageFile is null or the file does not exist, and null then fills
        // the image position, so a profile can be updated without a picture.
        w.b_2 multipartImage = null;
        if (imageFile != null && imageFile.exists()) {
            multipartImage = MultipartHelper.INSTANCE.createFilePart("image", imageFile);
        }

        // Unlike the other calls, the session id and language are wrapped by createTextBody too.
        // The arguments are positional, so their order must match updateProfile's parameters.
        return RestClient.Companion.get().updateProfile(MultipartHelper.INSTANCE.createTextBody(ApplicationGlobal.Companion.getSessionId()),
                multipartImage,
                MultipartHelper.INSTANCE.createTextBody(fullName),
                MultipartHelper.INSTANCE.createTextBody(gender),
                MultipartHelper.INSTANCE.createTextBody(dateOfBirth),
                MultipartHelper.INSTANCE.createTextBody(address),
                MultipartHelper.INSTANCE.createTextBody(city),
                MultipartHelper.INSTANCE.createTextBody(island),
                MultipartHelper.INSTANCE.createTextBody(country),
                MultipartHelper.INSTANCE.createTextBody(ApplicationGlobal.Companion.getLanguage()))
                .b(b.a.h.a_2.a())
                .a(b.a.a.b.a_2.a())
                .c(new a_2() {

                    @Override
                    public void a_(Object o) {
                        // The cast assumes an m; any other value throws ClassCastException before
                        // the callback is reached.
                        handleResponse((m<?>) o);
                    }

                    @Override
                    public void a(Throwable t) {
                        i.b(t, "t");
                        networkRequestCallbacks.onFailure(t);

                    }

                    @Override
                    public void b_() {
                    }

                    public void handleResponse(final m<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }

    /**
     * Both passwords are passed through unchanged, together with the session id and language.
     */
    public final b.a.b.b_2 changePassword(String oldPassword, String newPassword, final ApiCallback networkRequestCallbacks) {
        i.b(oldPassword, "oldPassword");
        i.b(newPassword, "newPassword");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RestClient.Companion.get().changeUserPassword(ApplicationGlobal.Companion.getSessionId(), oldPassword, newPassword, ApplicationGlobal.Companion.getLanguage())
                .b(b.a.h.a_2.a())
                .a(b.a.a.b.a_2.a())
                .c(new a_2() {

                    @Override
                    public void a_(Object o) {
                        handleResponse((m<?>) o);
                    }

                    @Override
                    public void a(Throwable t) {
                        i.b(t, "t");
                        networkRequestCallbacks.onFailure(t);

                    }

                    @Override
                    public void b_() {
                    }

                    public void handleResponse(final m<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }
}
