/*
 * Sends password recovery and login through the shared Retrofit service with the language from
 * ApplicationGlobal. Each method runs its request on the IO scheduler, delivers on the Android
 * main thread and forwards the raw Response or Throwable to the given ApiCallback. It returns the
 * Disposable so the caller can cancel. The nested Companion has no members, so the static instance
 * carries no state.
 */
package com.dordalor.app.repository.api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import c.c.b.g;
import c.c.b.i;

import com.dordalor.app.repository.api2.ApiCallback;
import com.dordalor.app.repository.api2.RetrofitClient;
import com.dordalor.app.utils.AppUtils;
import com.dordalor.app.utils.ApplicationGlobal;

import retrofit2.Response;

public final class AuthRepository {
    public static final Companion Companion = new Companion(null);

    public final Disposable recoverPassword(String email, final ApiCallback networkRequestCallbacks) {
        i.b(email, "email");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // Only the email and language are sent; no session id is attached, unlike the account
        // calls.
        return RetrofitClient.INSTANCE.getApiService().forgotPassword(email, ApplicationGlobal.Companion.getLanguage())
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

    public final Disposable login(String email, String password, final ApiCallback networkRequestCallbacks) {
        i.b(email, "email");
        i.b(password, "password");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // randomString(15) is called anew on each login, so every request carries a freshly
        // generated value, while "Android" and the empty string are fixed literals.
        return RetrofitClient.INSTANCE.getApiService().login(email, password, AppUtils.Formatters.randomString(15),
                "Android", "",
                ApplicationGlobal.Companion.getLanguage())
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

                    // Every Response, error status included, goes to onSuccess; only a thrown
                    // error reaches onFailure.
                    public void handleResponse(final Response<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }


    /**
     * Has no fields or methods; the constructor taking g simply delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }
    }
}
