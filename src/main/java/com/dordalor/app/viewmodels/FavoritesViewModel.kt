/*
 * Loads favorite events page by page and exposes them as LiveData, starting with page 1 when it is
 * constructed. Because it extends EventViewModel, the same instance can also toggle favorites and
 * check in, and it reports through the inherited refreshing and errorMessage.
 */
package com.dordalor.app.viewmodels

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.m
import com.dordalor.app.R
import com.dordalor.app.repository.api2.ApiCallback
import com.dordalor.app.repository.api2.ApiErrorHelper
import com.dordalor.app.repository.api.EventRepository
import com.dordalor.app.repository.models.Event
import com.dordalor.app.repository.models.RetrofitErrorMessage
import retrofit2.Response

class FavoritesViewModel(application: Application) : EventViewModel(application) {

    /**
     * A separate EventRepository instance from the inherited eventInteractor, which is private to
     * the parent.
     */
    private val favoritesInteractor by lazy { EventRepository() }
    private val favoritesLiveData = m<List<Event>>()

    init {
        loadFavorites(true, 1)
    }

    fun getFavorites(): LiveData<List<Event>> {
        return favoritesLiveData
    }

    /**
     * refresh only controls whether refreshing is given true at the start; both callbacks give it
     * false. Each call hands just that page's list to favoritesLiveData, and nothing here merges
     * pages.
     */
    fun loadFavorites(refresh: Boolean, page: Int) {
        if (refresh) refreshing.b(true)
        compositeDisposable.add(favoritesInteractor.getFavoriteEvents(page, object : ApiCallback {
            override fun onSuccess(response: Response<*>) {
                try {
                    refreshing.b(false)
                    if (ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess && response.body() != null) {
                        val events = response.body() as List<Event>
                        favoritesLiveData.b(events)
                        // A non-empty page sends a RetrofitErrorMessage built with default
                        // arguments, and an empty page 1 sends no_fav_event. An empty later page,
                        // such as page 3, sends nothing to errorMessage.
                        when {
                            !events.isEmpty() -> errorMessage.a(RetrofitErrorMessage())
                            1 == page -> errorMessage.a(RetrofitErrorMessage(R.string.no_fav_event))
                        }
                    } else {
                        errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
                    }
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
