/*
 * Stand-in for Google Play services' "not available" checked exception (shrunk name common.e_2).
 * Play services is a device service, not served here.
 */
package com.google.android.gms.common;

public class e_2 extends Exception {

    public e_2(String message) {
        super(message);
    }
}
