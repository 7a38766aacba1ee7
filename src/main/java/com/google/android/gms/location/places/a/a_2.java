/*
 * Gives public access to the place picker: a reads the chosen place by forwarding to b from b_2.
 * a_3 gives its parent the pick-place action string and adds the Play services version code under
 * gmscore_client_jar_version.
 */
package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class a_2 extends b_2 {

  public static com.google.android.gms.location.places.Place a(Context context, Intent data) {
    return b(context, data);
  }

  /**
   * Builds the intent that starts the place picker.
   */
  public static class a_3 extends c_2 {
    public a_3() {
      super("com.google.android.gms.location.places.ui.PICK_PLACE");

      a.putExtra("gmscore_client_jar_version", com.google.android.gms.common.GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }

    @Override
    public Intent a(Activity activity) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
      return super.a(activity);
    }
  }
}
