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

/**
 * Runs paged event searches into searchResultList. Refresh state and errors go through the
 * inherited refreshing and errorMessage.
 */
class SearchViewModel(application: Application) : EventViewModel(application) {

    private val eventInteractor: EventRepository by lazy { EventRepository() }
    private val searchResults = m<List<Event>>()

    val searchResultList: LiveData<List<Event>>
        get() = searchResults

    fun searchEvents(refresh: Boolean, searchKeyword: String, eventDate: String, location: String, interests: String, page: Int) {
        // Only refresh searches set this to true, but every outcome clears it.
        if (refresh) { refreshing.b(true) }

        compositeDisposable.add(eventInteractor.searchEvents(searchKeyword, eventDate, location, interests, page, object : ApiCallback {
            override fun onSuccess(response: Response<*>) {
                try {
                    // Reset first, so a later exception still leaves refreshing false.
                    refreshing.b(false)
                    // Anything other than a successful network check with non-null response.body()
                    // takes the error branch. There response.errorBody()!! throws if e() is null, and the
                    // catch reports retrofit_failure.
                    if (ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess && response.body() != null) {
                        // The cast is unchecked for elements, so a wrong element type fails only
                        // where an item is used.
                        val list: List<Event> = response.body() as List<Event>
                        searchResults.b(list)
                        // An empty result is only reported for the first page
                        if (list.isNotEmpty()) errorMessage.a(RetrofitErrorMessage())
                        else if (1 == page) errorMessage.a(RetrofitErrorMessage(R.string.no_result_found))
                    } else errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    errorMessage.a(RetrofitErrorMessage(R.string.retrofit_failure))
                }
            }

            override fun onFailure(t: Throwable) {
                (t as java.lang.Throwable).printStackTrace()
                refreshing.b(false)
                errorMessage.a(RetrofitErrorMessage(ApiErrorHelper.INSTANCE.getErrorMessageRes(t)))
            }
        }))
    }
}
