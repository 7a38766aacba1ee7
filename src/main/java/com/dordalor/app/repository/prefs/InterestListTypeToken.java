/*
 * Captures the generic List-of-Interest type so Gson can rebuild the stored interests list.
 */
package com.dordalor.app.repository.prefs;

import com.dordalor.app.repository.models.Interest;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class InterestListTypeToken extends TypeToken<List<? extends Interest>> {
    InterestListTypeToken() {
    }
}
