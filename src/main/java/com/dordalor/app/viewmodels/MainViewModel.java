/*
 * Answers whether a session exists by reading it through a new SessionStorage on the application
 * context at each call, with no cached state.
 */
package com.dordalor.app.viewmodels;

import android.app.Application;

import com.dordalor.app.repository.prefs.SessionStorage;

/**
 * Screen => MainActivity ViewModel
 *
 */

public final class MainViewModel extends BaseViewModel {
    public final boolean isLoggedIn() {
        return new SessionStorage(this.getApplication()).isLoggedIn();
    }

    public MainViewModel(Application application) {
        super(application);
    }
}
