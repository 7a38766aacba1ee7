/*
 * Fetches and updates events through the shared Retrofit service: paged listings, liked events,
 * search, check-in and the like request. Every request carries the session id, and every one but
 * checkIn also sends the device id from AppUtils.Formatters and the language. Each method runs its
 * call on the IO scheduler, switches to the Android main thread and forwards the raw Response to
 * onSuccess or the Throwable to onFailure of the caller's ApiCallback. The repository holds no
 * state, and the returned Disposable is the only handle for cancelling a request.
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

public final class EventRepository {

    /**
     * page and featured are sent unchanged, and the 20 that follows is fixed, so callers cannot
     * choose how many items a page asks for.
     */
    public final Disposable getEvents(int page, int featured, final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // For page 3 and featured 1 the service receives the session id, 3, 1, 20, the device id
        // and the language in that order; any paging arithmetic is left to the response.
        return RetrofitClient.INSTANCE.getApiService().listEvents(ApplicationGlobal.Companion.getSessionId(),
                page,
                featured,
                20,
                AppUtils.Formatters.getDeviceId(),
                ApplicationGlobal.Companion.getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {

                    @Override
                    public void onNext(Object o) {
                        // The item is an Object cast to Response, and a value of another type
                        // would throw inside onNext.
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
     * Uses the same fixed page size of 20 as getEvents but has no featured argument, so every page
     * of liked events is requested the same way.
     */
    public final Disposable getFavoriteEvents(int page, final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RetrofitClient.INSTANCE.getApiService().listLikedEvents(ApplicationGlobal.Companion.getSessionId(),
                page,
                20,
                AppUtils.Formatters.getDeviceId(),
                ApplicationGlobal.Companion.getLanguage())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<?>) o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        i.b(t, "t");
                        networkRequestCallbacks.onFailure(t);

                    }

                    // onComplete is left empty, so the caller learns of the outcome only through
                    // onSuccess or onFailure.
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
     * eventId goes to checkIn unchecked, so a null is passed on as is. status is boxed and
     * isCheckIn stays an int, and unlike the other calls no device id or language is sent.
     */
    public final Disposable checkIn(Integer eventId, int status, int isCheckIn, final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // Only the session id, eventId, status and isCheckIn are sent, in that order, so a change
        // to checkIn's parameters in the service must be mirrored here.
        return RetrofitClient.INSTANCE.getApiService().checkIn(ApplicationGlobal.Companion.getSessionId(), eventId, Integer.valueOf(status), isCheckIn).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {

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


            // The reply is forwarded as is; deciding whether the check-in took effect is left to
            // the callback reading the Response.
            public void handleResponse(final Response<?> response) {
                i.b(response, "response");
                networkRequestCallbacks.onSuccess(response);
            }
        });
    }

    /**
     * Only the event id travels with the session, device and language, with no check-in flag like
     * the one checkIn takes.
     */
    public final Disposable toggleFavorite(Integer eventId, final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // Nothing here records whether the event is currently liked, so calling twice sends two
        // identical requests and the resulting state depends on the server.
        return RetrofitClient.INSTANCE.getApiService().likeEvent(ApplicationGlobal.Companion.getSessionId(), eventId, AppUtils.Formatters.getDeviceId(),
                ApplicationGlobal.Companion.getLanguage())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {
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

    /**
     * The four text filters are sent as given, after the session id and before the page, so every
     * filter takes its fixed position even when it is unused.
     */
    public final Disposable searchEvents(String searchKeyword, String eventDate,
                                         String location, String interests, int page, final ApiCallback networkRequestCallbacks) {
        i.b(searchKeyword, "searchKeyword");
        i.b(eventDate, "eventDate");
        i.b(location, "location");
        i.b(interests, "interests");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // For keyword "jazz" and page 2 the service gets the session id, "jazz", eventDate,
        // location, interests, 2, 20, the device id and the language, in that order.
        return RetrofitClient.INSTANCE.getApiService().searchEvents(ApplicationGlobal.Companion.getSessionId(), searchKeyword, eventDate, location, interests,
                page,
                20,
                AppUtils.Formatters.getDeviceId(),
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


                    // Both the results and any error status of the search reach onSuccess
                    // unchanged; onFailure sees only thrown errors such as a failed connection.
                    public void handleResponse(final Response<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }
}
