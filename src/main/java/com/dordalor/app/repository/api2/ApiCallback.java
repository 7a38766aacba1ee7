package com.dordalor.app.repository.api2;

import f.m;

/**
 * onSuccess takes a wildcard response, so one callback type serves every endpoint.
 */
public interface ApiCallback {

    void onFailure(Throwable throwable);

    void onSuccess(m<?> response);
}
