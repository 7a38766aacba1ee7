package com.google.android.gms.location.places.a;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.b.f_2;
import com.google.android.gms.common.internal.z;
import com.google.android.gms.location.places.internal.PlaceEntity;

class b_2 {

  /**
   * Reads the place chosen in the place picker from its result intent.
   */
  public static com.google.android.gms.location.places.a_2 b(Context context, Intent data) {
    // data is checked before context, and context is used only in these checks; the place itself
    // is read from data under the key "selected_place".
    z.a(data, "intent must not be null");
    z.a(context, "context must not be null");

    return f_2.a(data, "selected_place", PlaceEntity.CREATOR);
  }
}
