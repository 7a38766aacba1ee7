/*
 * Stand-in for a Google Play services place, as read back from the place picker, a device service
 * not served here.
 */
package com.google.android.gms.location.places;

public interface Place {

    /** The address. */
    CharSequence getAddress();

    /** The name. */
    CharSequence getName();
}
