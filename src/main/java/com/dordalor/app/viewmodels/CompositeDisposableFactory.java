/*
 * Zero-argument function used as the initializer of BaseViewModel's lazy CompositeDisposable; each
 * invoke call returns a new, empty container.
 */
package com.dordalor.app.viewmodels;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompositeDisposableFactory extends Lambda implements Function0 {
    public final CompositeDisposable createCompositeDisposable() {
        return new CompositeDisposable();
    }

    CompositeDisposableFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return this.createCompositeDisposable();
    }

    static {
        // It holds no state, so one shared instance serves every view model.
        CompositeDisposableFactory instance = new CompositeDisposableFactory();
        INSTANCE = instance;
    }

    public static final CompositeDisposableFactory INSTANCE;
}
