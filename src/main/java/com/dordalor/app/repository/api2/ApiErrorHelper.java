/*
 * Stateless singleton that turns network outcomes into values the UI can use: a string resource
 * for a thrown failure, two status flags for an HTTP code, and the server's error description
 * parsed from a failed body. Parsing reuses the converter registered on RetrofitClient's shared
 * Retrofit, so it depends on that class having initialised.
 */
package com.dordalor.app.repository.api2;

import c.c.b.i;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.PojoNetworkResponse;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;

public final class ApiErrorHelper {

    public static final ApiErrorHelper INSTANCE = new ApiErrorHelper();

    private ApiErrorHelper() {
    }

    public final int getErrorMessageRes(Throwable throwable) {
        i.b(throwable, "t");
        // IOException covers connectivity failures such as timeouts, so those map to the
        // no-internet message; any other throwable gets the generic text.
        if (throwable instanceof IOException) {
            return R.string.no_internet;
        }
        return R.string.retrofit_failure;
    }

    public final PojoNetworkResponse getNetworkResponse(int statusCode) {
        // Only 200 sets the first flag and only 403 sets the second; for example, 201 or 500 leave
        // both false.
        if (statusCode == 200) {
            return new PojoNetworkResponse(true, false);
        } else if (statusCode != 403) {
            return new PojoNetworkResponse(false, false);
        } else {
            return new PojoNetworkResponse(false, true);
        }
    }

    public final String parseErrorDescription(ResponseBody responseBody) {
        i.b(responseBody, "responseBody");
        String errorDescription;

        try {
            Retrofit retrofit = RetrofitClient.INSTANCE.getRetrofit();
            if (retrofit != null) {
                errorDescription = ((com.dordalor.app.repository.models.Error) retrofit.responseBodyConverter(com.dordalor.app.repository.models.Error.class, new Annotation[0]).convert(responseBody)).getError_description();
                return errorDescription;
            }
            i.a();
            throw null;
        } catch (Exception e) {
            // Any conversion failure, such as a body that is not the expected JSON, yields an
            // empty description instead of propagating.
            e.printStackTrace();
            errorDescription = "";
        }
        return errorDescription;
    }
}
