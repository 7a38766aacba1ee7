/*
 * Stand-in for a Google Play services place (shrunk name places.a_2), as read back from the place
 * picker, a device service not served here. a() is the address, b() the name.
 */
package com.google.android.gms.location.places;

public interface a_2 {

    /** The address. */
    CharSequence a();

    /** The name. */
    CharSequence b();
}
