/*
 * Stand-in for the Google Play services helper that reads a Parcelable stored in an intent as a marshalled byte[] extra, as the place picker (a device service, not served here)
 * returns its place.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelableSerializer {

    private SafeParcelableSerializer() {
    }

    /** Returns the Parcelable under key, or null when the intent has no such extra. */
    public static <T extends Parcelable> T deserializeFromIntentExtra(Intent intent, String key, Parcelable.Creator<T> creator) {
        byte[] bytes = intent.getByteArrayExtra(key);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
