/*
 * Builds one process-wide Retrofit stack when the class first loads and exposes it through a
 * singleton. initialize must build retrofit before it creates apiService from it. ApiService
 * callers and ApiErrorHelper's error-body parsing share this instance, so one Gson converter
 * handles both success and error bodies.
 */
package com.dordalor.app.repository.api2;

import c.c.b.i;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public final class RetrofitClient {
    public static final RetrofitClient INSTANCE;
    private static ApiService apiService;
    private static Retrofit retrofit;
    static {
        RetrofitClient retrofitClient = new RetrofitClient();
        INSTANCE = retrofitClient;
        retrofitClient.initialize();
    }
    private RetrofitClient() {}
    private final void initialize() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Request bodies carry passwords and session ids, so they are not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Reads and connects time out after 10 seconds; the resulting IOException is reported by
        // ApiErrorHelper as no internet.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(10L, TimeUnit.SECONDS).connectTimeout(10L, TimeUnit.SECONDS).addInterceptor(loggingInterceptor).build();
        // The api.base.url system property is read only once here, so setting it later does not
        // change this instance.
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("api.base.url", "https://web.events.example/api/v1/")).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(client).build();
        Retrofit currentRetrofit = retrofit;
        if (currentRetrofit != null) {
            apiService = currentRetrofit.create(ApiService.class);
        } else {
            i.a();
            throw null;
        }
    }

    public final Retrofit getRetrofit() {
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
