/*
 * Creates a new account through the shared Retrofit service. It sends the name, email and password
 * together with a generated string, the literal "Android", an empty string and the current
 * language. The request runs on the IO scheduler, and the reply comes back on the Android main
 * thread to the caller's ApiCallback. The returned Disposable can cancel the request.
 */
package com.dordalor.app.repository.api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import c.c.b.i;

import com.dordalor.app.repository.api2.ApiCallback;
import com.dordalor.app.repository.api2.RetrofitClient;
import com.dordalor.app.utils.AppUtils;
import com.dordalor.app.utils.ApplicationGlobal;

import retrofit2.Response;

public final class RegistrationRepository {

    public final Disposable register(String fullName, String email, String password,
                                     final ApiCallback networkRequestCallbacks) {
        i.b(fullName, "fullName");
        i.b(email, "email");
        i.b(password, "password");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // The extra values mirror login's, with randomString(15) generated anew for each
        // registration.
        return RetrofitClient.INSTANCE.getApiService().register(fullName,
                email,
                password,
                AppUtils.Formatters.randomString(15),
                "Android",
                "",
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

                    // Any Response, error statuses included, is passed to onSuccess.
                    public void handleResponse(final Response<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }
}
