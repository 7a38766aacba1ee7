/*
 * Stand-in for the Google Play services client version holder (shrunk name common.c_2); Play services
 * is a device service that is not served here. a is the client version number the place picker
 * intent carries.
 */
package com.google.android.gms.common;

public final class c_2 {

    public static final int a = 12000000;

    private c_2() {
    }
}
