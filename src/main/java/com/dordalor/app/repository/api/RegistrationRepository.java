package com.dordalor.app.repository.api;

import b.a.f.a_2;

import c.c.b.i;

import com.dordalor.app.repository.api2.ApiCallback;
import com.dordalor.app.repository.api2.RestClient;
import com.dordalor.app.utils.AppUtils;
import com.dordalor.app.utils.ApplicationGlobal;

import f.m;

public final class RegistrationRepository {

    public final b.a.b.b_2 register(String fullName, String email, String password,
                                     final ApiCallback networkRequestCallbacks) {
        i.b(fullName, "fullName");
        i.b(email, "email");
        i.b(password, "password");
        i.b(networkRequestCallbacks, "networkRequestCallbacks");

        // After the password come the same three inputs as in login: the result of
        // randomString(15), "Android" and an empty string, followed by the language.
        return RestClient.Companion.get().registerUser(fullName,
                email,
                password,
                AppUtils.Formatters.randomString(15),
                "Android",
                "",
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

                    // The response reaches onSuccess unexamined, so any check of its content is up
                    // to the callback.
                    public void handleResponse(final m<?> response) {
                        i.b(response, "response");
                        networkRequestCallbacks.onSuccess(response);
                    }
                });
    }
}
