/*
 * Holds the shared reading of a place picker result, which a_2 exposes publicly.
 */
package com.google.android.gms.location.places.a;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.places.internal.PlaceEntity;

class b_2 {

  /**
   * Reads the place chosen in the place picker from its result intent.
   */
  public static com.google.android.gms.location.places.Place b(Context context, Intent data) {
    // data is checked before context, so a null intent fails first; context is only checked, not
    // used, before the "selected_place" extra is deserialized with PlaceEntity.CREATOR.
    Preconditions.checkNotNull(data, "intent must not be null");
    Preconditions.checkNotNull(context, "context must not be null");

    return SafeParcelableSerializer.deserializeFromIntentExtra(data, "selected_place", PlaceEntity.CREATOR);
  }
}
