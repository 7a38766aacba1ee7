/*
 * Base for the app's view models. It holds loading, refreshing, dialog-visibility and error state
 * in m holders, and owns a lazily built CompositeDisposable for subscriptions. Subclasses write
 * state through the protected getters. Views observe loading, refreshing and errors through the
 * public getters, which return the same objects typed as LiveData. The disposable container is
 * created on first use by CompositeDisposableFactory and disposed in onCleared, so subscriptions a
 * subclass adds end with the view model.
 */
package com.dordalor.app.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.RetrofitErrorMessage;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 *
 * Base ViewModel
 *
 */

public abstract class BaseViewModel extends AndroidViewModel {

    private final m<Boolean> loading;

    private final m<Boolean> refreshing;

    private final m<Boolean> dialogVisible;

    private final m<RetrofitErrorMessage> errorMessage;

    /**
     * Kotlin lazy delegate; nothing is allocated until getCompositeDisposable first runs.
     */
    private final Lazy compositeDisposable$delegate;

    public BaseViewModel(Application application) {
        super(application);

        this.loading = new m<>();
        this.refreshing = new m<>();
        this.dialogVisible = new m<>();
        this.errorMessage = new m<>();
        this.compositeDisposable$delegate = LazyKt.lazy((Function0) CompositeDisposableFactory.INSTANCE);
    }

    protected final m<Boolean> getLoading() {
        return loading;
    }

    protected final m<Boolean> getRefreshing() {
        return refreshing;
    }

    protected final m<Boolean> getDialogVisible() {
        return dialogVisible;
    }

    protected final m<RetrofitErrorMessage> getErrorMessage() {
        return errorMessage;
    }

    /**
     * Input validation failures, each tied to the string resource id of its message so a view can
     * look the text up with getString.
     */
    public enum ValidationError {
        EMPTY_FULLNAME(R.string.empty_fullname),
        EMPTY_EMAIL(R.string.empty_email),
        INVALID_EMAIL(R.string.invalid_email),
        EMPTY_PASSWORD(R.string.empty_password),
        INVALID_PASSWORD(R.string.invalid_password),
        EMPTY_OLD_PASSWORD(R.string.empty_old_password),
        EMPTY_NEW_PASSWORD(R.string.empty_new_password),
        INVALID_NEW_PASSWORD(R.string.invalid_new_password),
        PASSWORD_NOT_MATCHED(R.string.password_not_matched);

        private final int messageResId;

        public int getMessageResId() {
            return this.messageResId;
        }

        ValidationError(int messageResId) {
            this.messageResId = messageResId;
        }

    }

    /**
     * Lazy.getValue builds the container on the first call and returns that same instance
     * afterwards; propertyDelegates[0] is the property reference for this delegate.
     */
    protected final CompositeDisposable getCompositeDisposable() {
        Lazy delegate = this.compositeDisposable$delegate;
        KProperty property = propertyDelegates[0];
        return (CompositeDisposable) delegate.getValue();
    }

    /**
     * Requests still running when the view model is cleared are disposed.
     */
    @Override
    protected void onCleared() {
        // Checking isInitialized first avoids building a container only to dispose it when no
        // subscription was ever added; after dispose, a CompositeDisposable disposes anything
        // added to it at once.
        if (compositeDisposable$delegate.isInitialized()) {
            getCompositeDisposable().dispose();
        }
    }

    /**
     * Observer-facing views of the holders; dialogVisible has no such public getter.
     */
    public final LiveData<Boolean> getLoadingData() {
        return loading;
    }

    public final LiveData<Boolean> getRefreshingData() {
        return refreshing;
    }

    public final LiveData<RetrofitErrorMessage> getErrorData() {
        return errorMessage;
    }

    /**
     * Reflection reference to the lazy property, read at index 0 by getCompositeDisposable.
     */
    static final KProperty[] propertyDelegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(BaseViewModel.class),
            "mCompositeDisposable", "getMCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;"))};
}
