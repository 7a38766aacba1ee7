/*
 * Stand-in for the Google Play services precondition helper (shrunk name common.internal.z), used by
 * the app's place picker reader; Play services is a device service, not served here.
 */
package com.google.android.gms.common.internal;

public final class z {

    private z() {
    }

    /** Returns obj; throws NullPointerException with message when obj is null. */
    public static <T> T a(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }
}
