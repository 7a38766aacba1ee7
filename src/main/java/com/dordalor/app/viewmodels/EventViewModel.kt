/*
 * Abstract ViewModel base for screens that act on a single event: toggling its favorite state and
 * checking in. Each request goes through a lazily built EventRepository with an ApiCallback, and
 * the repository's return value is added to compositeDisposable. A successful reply is handed to
 * eventLiveData and broadcast locally as an "updateEvent" intent, while every other outcome
 * becomes a RetrofitErrorMessage passed to errorMessage.
 */
package com.dordalor.app.viewmodels

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.m
import android.content.Intent
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager
import com.dordalor.app.R
import com.dordalor.app.repository.api2.ApiCallback
import com.dordalor.app.repository.api2.ApiErrorHelper
import com.dordalor.app.repository.api.EventRepository
import com.dordalor.app.repository.models.Event
import com.dordalor.app.repository.models.RetrofitErrorMessage
import retrofit2.Response

abstract class EventViewModel(application: Application) : BaseViewModel(application) {

    private val eventInteractor by lazy { EventRepository() }
    private val eventLiveData = m<Event>()

    val event: LiveData<Event>
        get() = eventLiveData

    /**
     * Unlike checkIn, this request never touches loading.
     */
    fun toggleFavorite(eventId: Int?) {
        compositeDisposable.add(eventInteractor.toggleFavorite(eventId, object : ApiCallback {
            override fun onSuccess(response: Response<*>) {
                try {
                    // Success needs both a success code from ApiErrorHelper and a non-null body.
                    // Otherwise the error body is parsed, and a null error body makes the !! throw
                    // into the catch, which reports retrofit_failure.
                    if (ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess && response.body() != null) {
                        val event = response.body() as Event
                        eventLiveData.b(event)
                        // Broadcasting the updated event lets receivers registered for
                        // "updateEvent" refresh their own copy. The cast requires Event to be
                        // Parcelable; if it is not, the catch reports retrofit_failure.
                        LocalBroadcastManager
                                .getInstance(getApplication<Application>())
                                .sendBroadcast(Intent("updateEvent").putExtra("event", event as Parcelable))
                    } else {
                        errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    errorMessage.a(RetrofitErrorMessage(R.string.retrofit_failure))
                }
            }

            // Covers transport-level failures that have no HTTP response; the Throwable is mapped
            // to a message resource.
            override fun onFailure(t: Throwable) {
                (t as java.lang.Throwable).printStackTrace()
                errorMessage.a(RetrofitErrorMessage(ApiErrorHelper.INSTANCE.getErrorMessageRes(t)))
            }
        }))
    }

    fun checkIn(eventId: Int?, status: Int, isCheckIn: Int) {
        // loading is given true here and false in both callbacks, before the response is
        // inspected, so an exception while parsing still clears it.
        loading.b(true)
        compositeDisposable.add(eventInteractor.checkIn(eventId, status, isCheckIn, object : ApiCallback {
            override fun onSuccess(response: Response<*>) {
                try {
                    loading.b(false)
                    if (ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess && response.body() != null) {
                        val event = response.body() as Event
                        eventLiveData.b(event)
                        LocalBroadcastManager
                                .getInstance(getApplication<Application>())
                                .sendBroadcast(Intent("updateEvent").putExtra("event", event as Parcelable))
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
                loading.b(false)
                errorMessage.a(RetrofitErrorMessage(ApiErrorHelper.INSTANCE.getErrorMessageRes(t)))
            }
        }))
    }
}
