/*
 * Stand-in for Google Play services' parcelable place (the place picker, a device service, is not
 * served here). It carries an address and a name and travels as a Parcelable.
 */
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.places.Place;

public final class PlaceEntity implements Place, Parcelable {

    public static final Parcelable.Creator<PlaceEntity> CREATOR = new Parcelable.Creator<PlaceEntity>() {
        @Override
        public PlaceEntity createFromParcel(Parcel in) {
            return new PlaceEntity(in.readString(), in.readString());
        }

        @Override
        public PlaceEntity[] newArray(int size) {
            return new PlaceEntity[size];
        }
    };

    private final String address;
    private final String name;

    public PlaceEntity(String address, String name) {
        this.address = address;
        this.name = name;
    }

    @Override
    public CharSequence getAddress() {
        return address;
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeString(name);
    }
}
