/*
 * Callback contract with one method for thrown failures and one for received HTTP responses.
 */
package com.dordalor.app.repository.api2;

import retrofit2.Response;

public interface ApiCallback {

    void onFailure(Throwable throwable);

    void onSuccess(Response<?> response);
}
