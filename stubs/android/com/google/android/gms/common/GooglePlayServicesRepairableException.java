/*
 * Stand-in for Google Play services' "repairable" checked exception: Play services is there but needs
 * the user's action. Play services is a device service, not served here.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
