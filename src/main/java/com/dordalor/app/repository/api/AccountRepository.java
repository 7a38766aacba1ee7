/*
 * Sends the account calls that carry the session id (logout, profile edit and password change)
 * through the shared Retrofit service, adding the session id and language read from
 * ApplicationGlobal when each method runs. Each method builds its request, runs it on an RxJava IO
 * thread, switches back to the Android main thread and hands the raw Response or the Throwable to
 * the caller's ApiCallback. Nothing is stored here. The Disposable each method returns is the
 * caller's only handle for cancelling the request, and once it is disposed no callback fires.
 */
package com.dordalor.app.repository.api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import c.c.b.i;

import com.dordalor.app.repository.api2.ApiCallback;
import com.dordalor.app.repository.api2.MultipartHelper;
import com.dordalor.app.repository.api2.RetrofitClient;
import com.dordalor.app.utils.ApplicationGlobal;

import okhttp3.MultipartBody;

import retrofit2.Response;

import java.io.File;

public final class AccountRepository {

    public final Disposable logout(final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // subscribeOn puts the network call on the IO scheduler and observeOn moves its results to
        // the main thread, so the callback may touch views.
        return RetrofitClient.INSTANCE.getApiService().logout(ApplicationGlobal.Companion.getSessionId(),
                ApplicationGlobal.Companion.getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {

                    @Override
                    public void onNext(Object o) {
                        // The observer is raw, so each item arrives as Object and is cast back to
                        // Response before being handed on.
                        handleResponse((Response<?>) o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        i.b(t, "t");
                        networkRequestCallbacks.onFailure(t);

                    }

                    // Completion reports nothing to the callback; only onNext and onError reach
                    // it.
                    @Override
                    public void onComplete() {
                    }


                    // The Response is passed through unchanged whatever its HTTP status, so the
                    // callback decides whether it counts as success.
                    public void handleResponse(final Response<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }

    public final Disposable updateProfile(File imageFile, String fullName, String gender,
                                          String dateOfBirth, String address, String city, String island, String country, final ApiCallback networkRequestCallbacks) {
        i.b(fullName, "fullName");
        i.b(gender, "gender");
        i.b(dateOfBirth, "dateOfBirth");
        i.b(address, "address");
        i.b(city, "city");
        i.b(island, "island");
        i.b(country, "country");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // The image part stays null unless a file is given and present on disk; a path whose file
        // was deleted, for example, sends the profile fields with no image.
        MultipartBody.Part multipartImage = null;
        if (imageFile != null && imageFile.exists()) {
            multipartImage = MultipartHelper.INSTANCE.createFilePart("image", imageFile);
        }

        // Arguments are positional and all but the image are text bodies of the same type, so
        // their order must match editProfile exactly; swapping two would still compile but send
        // fields under the wrong names. Unlike the other calls, the session id and language go as
        // multipart text parts here.
        return RetrofitClient.INSTANCE.getApiService().editProfile(MultipartHelper.INSTANCE.createTextBody(ApplicationGlobal.Companion.getSessionId()),
                multipartImage,
                MultipartHelper.INSTANCE.createTextBody(fullName),
                MultipartHelper.INSTANCE.createTextBody(gender),
                MultipartHelper.INSTANCE.createTextBody(dateOfBirth),
                MultipartHelper.INSTANCE.createTextBody(address),
                MultipartHelper.INSTANCE.createTextBody(city),
                MultipartHelper.INSTANCE.createTextBody(island),
                MultipartHelper.INSTANCE.createTextBody(country),
                MultipartHelper.INSTANCE.createTextBody(ApplicationGlobal.Companion.getLanguage()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {

                    @Override
                    public void onNext(Object o) {
                        // The cast assumes a Response; any other value throws ClassCastException before
                        // the callback is reached.
                        handleResponse((Response<?>) o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        i.b(t, "t");
                        networkRequestCallbacks.onFailure(t);

                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(final Response<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }

    /**
     * Both passwords are sent as given, with no local comparison or length check, so any rule on
     * them is left to the server's reply.
     */
    public final Disposable changePassword(String oldPassword, String newPassword, final ApiCallback networkRequestCallbacks) {
        i.b(oldPassword, "oldPassword");
        i.b(newPassword, "newPassword");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RetrofitClient.INSTANCE.getApiService().changePassword(ApplicationGlobal.Companion.getSessionId(), oldPassword, newPassword, ApplicationGlobal.Companion.getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<?>) o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        i.b(t, "t");
                        networkRequestCallbacks.onFailure(t);

                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(final Response<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }
}
