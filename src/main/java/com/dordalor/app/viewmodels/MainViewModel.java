package com.dordalor.app.viewmodels;

import android.app.Application;
import android.content.Context;

import com.dordalor.app.repository.prefs.SessionStorage;

/**
 * Screen => MainActivity ViewModel
 *
 */

public final class MainViewModel extends BaseViewModel {
    /**
     * Builds a new SessionStorage from the application context on every call, so each check reads
     * the currently stored session.
     */
    public final boolean isLoggedIn() {
        Application application = this.getApplication();
        Context context = (Context) application;
        return new SessionStorage(context).isLoggedIn();
    }

    public MainViewModel(Application application) {
        super(application);
    }
}
