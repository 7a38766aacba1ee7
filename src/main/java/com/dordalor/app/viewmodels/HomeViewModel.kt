/*
 * Loads pages of events from EventRepository into a private holder that eventList exposes
 * read-only. loadEvents passes true to refreshing.b only when refresh is set and adds the request
 * to compositeDisposable. Each callback passes false to refreshing.b before reporting through
 * errorMessage.
 */
package com.dordalor.app.viewmodels

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.m
import com.dordalor.app.R
import com.dordalor.app.repository.api.EventRepository
import com.dordalor.app.repository.api2.ApiCallback
import com.dordalor.app.repository.api2.ApiErrorHelper
import com.dordalor.app.repository.models.Event
import com.dordalor.app.repository.models.RetrofitErrorMessage
import retrofit2.Response

class HomeViewModel(application: Application) : EventViewModel(application) {

    private val eventInteractor: EventRepository by lazy { EventRepository() }

    private val events = m<List<Event>>()

    val eventList: LiveData<List<Event>>
        get() = events

    fun loadEvents(refresh: Boolean, page: Int, featured: Boolean) {
        if (refresh) { refreshing.b(true) }

        // featured goes to the repository as 1 or 0.
        compositeDisposable.add(eventInteractor.getEvents(page, if (featured) 1 else 0, object : ApiCallback{
            override fun onSuccess(response: Response<*>) {
                try {
                    // Runs first on every response, even when refresh was false, so the flag is
                    // reset before any step that could throw.
                    refreshing.b(false)
                    // The error branch runs when the network check fails or response.body() is null.
                    // Its response.errorBody()!! throws if e() is null, and the catch then reports
                    // retrofit_failure.
                    if (ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess &&
                        response.body() != null) {
                        // Only the List type is checked at runtime; a body that is not a list
                        // throws ClassCastException and reaches the catch.
                        @Suppress("UNCHECKED_CAST")
                        val list = response.body() as List<Event>
                        // Even an empty list is passed on: for page 3 returning no events, events
                        // gets the empty list and no message is sent.
                        events.b(list)
                        // An empty result is only reported for the first page
                        if (list.isNotEmpty()) errorMessage.a(RetrofitErrorMessage())
                        else if (1 == page) errorMessage.a(RetrofitErrorMessage(R.string.no_event))
                    } else errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    errorMessage.a(RetrofitErrorMessage(R.string.retrofit_failure))
                }
            }

            override fun onFailure(t: Throwable) {
                (t as java.lang.Throwable).printStackTrace()
                refreshing.b(false)
                // A transport failure is mapped to a string resource by getErrorMessageRes.
                errorMessage.a(RetrofitErrorMessage(ApiErrorHelper.INSTANCE.getErrorMessageRes(t)))
            }
        }))
    }
}
