/*
 * View model for the interested-people list. It keeps a lazily built interactor and an m holder
 * for the list of InterestedPeople, on top of BaseViewModel's loading and error state.
 */
package com.dordalor.app.viewmodels;

import android.app.Application;
import android.arch.lifecycle.m;

import com.dordalor.app.repository.models.InterestedPeople;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 *
 * Interested People List Screen ViewModel
 *
 */

public final class InterestedPeopleListViewModel extends BaseViewModel {

    private final Lazy interestedPeopleInteractor$delegate;

    private final m<List<InterestedPeople>> peopleList;

    public InterestedPeopleListViewModel(Application application) {
        super(application);

        // InteractorFactory runs only on first access to the delegate, yielding one ApiHolder for
        // this view model.
        this.interestedPeopleInteractor$delegate = LazyKt.lazy((Function0) InteractorFactory.INSTANCE);
        this.peopleList = new m<>();
    }

    /**
     * Reflection reference describing the lazy interactor property.
     */
    static final KProperty[] interactorPropertyDelegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(InterestedPeopleListViewModel.class),
            "mInterestedPeopleInteractor",
            "getMInterestedPeopleInteractor()Lcom/dordalor/app/repository/interactors/InterestedPeopleInteractor;"))};
}
