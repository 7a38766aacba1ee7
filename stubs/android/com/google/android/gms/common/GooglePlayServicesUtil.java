/*
 * Stand-in for the Google Play services client version holder; Play services is a device service that is
 * not served here. GOOGLE_PLAY_SERVICES_VERSION_CODE is the client version number the place picker
 * intent carries.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12000000;

    private GooglePlayServicesUtil() {
    }
}
