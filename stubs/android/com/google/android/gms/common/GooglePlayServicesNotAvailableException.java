/*
 * Stand-in for Google Play services' "not available" checked exception. Play services is a device service, not served here.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
