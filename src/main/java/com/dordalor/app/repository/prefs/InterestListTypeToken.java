package com.dordalor.app.repository.prefs;

import com.dordalor.app.repository.models.Interest;

import java.util.List;

/**
 * Subclassing keeps the List<? extends Interest> type argument in the generic superclass, where it
 * stays readable at runtime despite erasure.
 */
public final class InterestListTypeToken extends com.google.a.c.a_2<List<? extends Interest>> {
    InterestListTypeToken() {
    }
}
