package com.dordalor.app.repository.api;

import b.a.f.a_2;

import c.c.b.i;

import com.dordalor.app.repository.api2.ApiCallback;
import com.dordalor.app.repository.api2.RestClient;
import com.dordalor.app.utils.AppUtils;
import com.dordalor.app.utils.ApplicationGlobal;

import f.m;

/**
 * Each method builds one request from the caller's arguments plus the session id, device id and
 * language, which are read when the call is built. A later change to those values does not affect
 * a request already made. Every outcome goes to the given callback.
 */
public final class EventRepository {

    /**
     * page and is_favorite are sent unchanged, and the 20 that follows is fixed, so callers cannot
     * choose how many items a page asks for.
     */
    public final b.a.b.b_2 getEvents(int page, int is_favorite, final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RestClient.Companion.get().getEvents(ApplicationGlobal.Companion.getSessionId(),
                page,
                is_favorite,
                20,
                AppUtils.Formatters.getDeviceId(),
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

                    // The response is passed on without being examined, so any check of its
                    // content is up to onSuccess.
                    public void handleResponse(final m<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }

    public final b.a.b.b_2 getFavoriteEvents(int page, final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RestClient.Companion.get().getFavEvt(ApplicationGlobal.Companion.getSessionId(),
                page,
                20,
                AppUtils.Formatters.getDeviceId(),
                ApplicationGlobal.Companion.getLanguage())
                .b(b.a.h.a_2.a()).a(b.a.a.b.a_2.a()).c(new a_2() {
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
     * eventId goes to getChkn unchecked, so a null is passed on as is. status is boxed and
     * favorite stays an int, and unlike the other calls no device id or language is sent.
     */
    public final b.a.b.b_2 checkIn(Integer eventId, int status, int favorite, final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RestClient.Companion.get().getChkn(ApplicationGlobal.Companion.getSessionId(), eventId, Integer.valueOf(status), favorite).b(b.a.h.a_2.a()).a(b.a.a.b.a_2.a()).c(new a_2() {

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
     * Only the event id travels with the session, device and language, with no favorite flag like
     * the one checkIn takes.
     */
    public final b.a.b.b_2 toggleFavorite(Integer eventId, final ApiCallback networkRequestCallbacks) {
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RestClient.Companion.get().getFavUnFav(ApplicationGlobal.Companion.getSessionId(), eventId, AppUtils.Formatters.getDeviceId(),
                ApplicationGlobal.Companion.getLanguage())
                .b(b.a.h.a_2.a()).a(b.a.a.b.a_2.a()).c(new a_2() {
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
     * The four filter strings are sent in this order ahead of page and the fixed 20, and empty
     * strings pass through unchanged.
     */
    public final b.a.b.b_2 searchEvents(String searchKeyword, String eventDate,
                                         String location, String interests, int page, final ApiCallback networkRequestCallbacks) {
        i.b(searchKeyword, "searchKeyword");
        i.b(eventDate, "eventDate");
        i.b(location, "location");
        i.b(interests, "interests");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RestClient.Companion.get().searchEvts(ApplicationGlobal.Companion.getSessionId(), searchKeyword, eventDate, location, interests,
                page,
                20,
                AppUtils.Formatters.getDeviceId(),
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
}
