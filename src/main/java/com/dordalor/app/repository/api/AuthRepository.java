package com.dordalor.app.repository.api;

import b.a.f.a_2;

import c.c.b.g;
import c.c.b.i;

import com.dordalor.app.repository.api2.ApiCallback;
import com.dordalor.app.repository.api2.RestClient;
import com.dordalor.app.utils.AppUtils;
import com.dordalor.app.utils.ApplicationGlobal;

import f.m;

public final class AuthRepository {
    public static final Companion Companion = new Companion(null);

    /**
     * No session id is sent; only the email and language go out.
     */
    public final b.a.b.b_2 recoverPassword(String email, final ApiCallback networkRequestCallbacks) {
        i.b(email, "email");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        return RestClient.Companion.get().forgotPassword(email, ApplicationGlobal.Companion.getLanguage())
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

    public final b.a.b.b_2 login(String email, String password, final ApiCallback networkRequestCallbacks) {
        i.b(email, "email");
        i.b(password, "password");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // randomString(15), "Android" and the empty string are filled in here rather than by the
        // caller. Every login therefore sends the same values in those three positions except for
        // the generated string.
        return RestClient.Companion.get().loginUser(email, password, AppUtils.Formatters.randomString(15),
                "Android", "",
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


    public static final class Companion {
        private Companion() {
        }

        /**
         * The g argument is ignored. This constructor only lets code outside the class reach the
         * private one, as the Companion field does by passing null.
         */
        public Companion(g marker) {
            this();
        }
    }
}
