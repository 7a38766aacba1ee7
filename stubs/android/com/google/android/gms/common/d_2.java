/*
 * Stand-in for Google Play services' "repairable" checked exception (shrunk name common.d_2): Play
 * services is there but needs the user's action. Play services is a device service, not served here.
 */
package com.google.android.gms.common;

public class d_2 extends Exception {

    public d_2(String message) {
        super(message);
    }
}
