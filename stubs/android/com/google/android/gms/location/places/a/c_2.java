/*
 * Stand-in for the Google Play services place picker's intent builder base (shrunk name a.c_2). The
 * place picker is a device service that is not served here; the app's own a_2.a_3 builds on this.
 * It only holds the intent for the given action and hands it back.
 */
package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class c_2 {

    protected final Intent a;

    public c_2(String action) {
        a = new Intent(action);
    }

    /** Returns the intent that starts the picker. */
    public Intent a(Activity activity) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return a;
    }
}
