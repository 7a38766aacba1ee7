/*
 * Zero-argument function used as a lazy initializer; each invoke call returns a new ApiHolder, so
 * a lazy property built on it gets one instance.
 */
package com.dordalor.app.viewmodels;

import com.dordalor.app.repository.api.ApiHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InteractorFactory extends Lambda implements Function0 {
    public final ApiHolder createInteractor() {
        return new ApiHolder();
    }

    InteractorFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return this.createInteractor();
    }

    static {
        // It holds no state, so one instance is shared.
        InteractorFactory instance = new InteractorFactory();
        INSTANCE = instance;
    }

    public static final InteractorFactory INSTANCE;
}
