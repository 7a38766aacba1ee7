package com.dordalor.app.repository.api2;

import c.c.b.i;

import d.u;
import d.x;

import f.a.a.h;
import f.n;

import java.util.concurrent.TimeUnit;

public final class RetrofitClient {
    /**
     * The single instance is created and initialized when the class is first loaded, so every
     * caller shares one client and one ApiService.
     */
    public static final RetrofitClient INSTANCE;
    private static ApiService apiService;
    private static n retrofit;
    static {
        RetrofitClient retrofitClient = new RetrofitClient();
        INSTANCE = retrofitClient;
        // This runs inside the static initializer, so anything thrown here fails class loading and
        // makes the whole class unusable.
        retrofitClient.initialize();
    }
    private RetrofitClient() {}
    private final void initialize() {
        d.b.a_2 loggingInterceptor = new d.b.a_2();
        // Request bodies carry passwords and session ids, so they are not logged
        loggingInterceptor.a(d.b.a_2.a_3.NONE);
        x client = new x.a_2().b(10L, TimeUnit.SECONDS).a(10L, TimeUnit.SECONDS).a((u) loggingInterceptor).a();
        // The trailing slash on the base URL keeps relative endpoint paths such as "login" under
        // the v1 path rather than replacing its last segment.
        retrofit = new n.a_2().a("https://web.events.example/api/v1/").a((f.e_2.a_2) f.b.a.a_2.a()).a((f.c_2.a_2) h.a()).a(client).a();
        n currentRetrofit = retrofit;
        if (currentRetrofit != null) {
            apiService = currentRetrofit.a(ApiService.class);
        } else {
            i.a();
            throw null;
        }
    }

    public final n getRetrofit() {
        return retrofit;
    }

    public final ApiService getApiService() {
        ApiService service = apiService;
        if (service == null) {
            i.a();
        }
        return service;
    }
}
