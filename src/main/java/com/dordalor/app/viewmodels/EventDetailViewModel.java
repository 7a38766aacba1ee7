/*
 * Adds nothing to EventViewModel; its constructor only passes the Application up.
 */
package com.dordalor.app.viewmodels;

import android.app.Application;

/**
 *
 * Event Detail ViewModel
 *
 */

public final class EventDetailViewModel extends EventViewModel {
    public EventDetailViewModel(Application application) {
        super(application);
    }
}
