/*
 * Stand-in for the Google Play services precondition helper, used by
 * the app's place picker reader; Play services is a device service, not served here.
 */
package com.google.android.gms.common.internal;

public final class Preconditions {

    private Preconditions() {
    }

    /** Returns obj; throws NullPointerException with message when obj is null. */
    public static <T> T checkNotNull(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }
}
