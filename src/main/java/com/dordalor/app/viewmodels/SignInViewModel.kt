/*
 * Drives the sign-in screen. signIn and requestPasswordReset first check their inputs locally and
 * report the first blank field through validationError. Otherwise they start a call on
 * AuthRepository and add its disposable to compositeDisposable from the base class. Each callback
 * calls loading.b with false before handling the result and routes server or network problems into
 * errorMessage. On a successful login it stores the session before setting loginSuccess to true,
 * and views observe only the read-only LiveData getters.
 */
package com.dordalor.app.viewmodels

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dordalor.app.R
import com.dordalor.app.repository.api.AuthRepository
import com.dordalor.app.repository.api2.ApiCallback
import com.dordalor.app.repository.api2.ApiErrorHelper
import com.dordalor.app.repository.models.PojoGeneral
import com.dordalor.app.repository.models.PojoUserLogin
import com.dordalor.app.repository.models.RetrofitErrorMessage
import com.dordalor.app.repository.prefs.SessionStorage
import retrofit2.Response

class SignInViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Holds only the latest validation failure and is set with value, so signIn and
     * requestPasswordReset must be called on the main thread.
     */
    private val validationError = MutableLiveData<ValidationError>()

    private val loginSuccess = MutableLiveData<Boolean>()

    fun getValidationError(): LiveData<ValidationError> = validationError

    fun getLoginSuccess(): LiveData<Boolean> = loginSuccess

    /**
     * Created on first use, so a view model that never signs in or resets a password builds no
     * repository.
     */
    private val signInInteractor by lazy { AuthRepository() }

    fun requestPasswordReset(email: String) {
        // isBlank treats whitespace-only input such as "   " as empty, so no request is sent for
        // it.
        if (email.isBlank()) {
            validationError.value = ValidationError.EMPTY_EMAIL
        } else {
            loading.b(true)
            compositeDisposable.add(
                signInInteractor.recoverPassword(email, object : ApiCallback {

                    override fun onSuccess(response: Response<*>) {
                        try {
                            loading.b(false)
                            // Both checks are needed because a success status with a null body
                            // would otherwise reach the cast below and throw.
                            if (ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess && response.body() != null) {
                                val pojoGeneral = response.body() as PojoGeneral
                                // The reset outcome is the server's own message and is passed
                                // through errorMessage, so the view shows it the same way as an
                                // error.
                                errorMessage.a(RetrofitErrorMessage(errorMessage = pojoGeneral.message))
                            } else {
                                // If errorBody is null, the !! throws and the catch below reports
                                // retrofit_failure instead.
                                errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            errorMessage.a(RetrofitErrorMessage(errorResId = R.string.retrofit_failure))
                        }
                    }

                    // Transport-level failures arrive here rather than in onSuccess, and the
                    // Throwable is mapped to a string resource.
                    override fun onFailure(t: Throwable) {
                        (t as java.lang.Throwable).printStackTrace()
                        loading.b(false)
                        errorMessage.a(RetrofitErrorMessage(errorResId = ApiErrorHelper.INSTANCE.getErrorMessageRes(t)))
                    }
                })
            )
        }
    }

    fun signIn(email: String, password: String) {
        when {
            // Checks run in order and stop at the first hit, so with both fields blank only
            // EMPTY_EMAIL is reported.
            email.isBlank() -> validationError.value = ValidationError.EMPTY_EMAIL
            password.isBlank() -> validationError.value = ValidationError.EMPTY_PASSWORD
            else -> {
                loading.b(true)
                compositeDisposable.add(
                    signInInteractor.login(email, password, object : ApiCallback {

                        override fun onSuccess(response: Response<*>) {
                            try {
                                loading.b(false)
                                if (ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess && response.body() != null) {
                                    // The session is saved before loginSuccess is set, so an
                                    // observer reacting to it can already read the stored login.
                                    val pojoUserLogin = response.body() as PojoUserLogin
                                    // save login session
                                    SessionStorage(getApplication<Application>()).saveLogin(true, pojoUserLogin)
                                    loginSuccess.value = true
                                } else {
                                    errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
                                }
                            } catch (e: Exception) {
                                // Any exception in the try block ends here, including a failed
                                // cast, a null error body or a failed save; loading.b(false) has
                                // already run at the top of the try.
                                e.printStackTrace()
                                errorMessage.a(RetrofitErrorMessage(errorResId = R.string.retrofit_failure))
                            }
                        }

                        override fun onFailure(t: Throwable) {
                            (t as java.lang.Throwable).printStackTrace()
                            loading.b(false)
                            errorMessage.a(RetrofitErrorMessage(errorResId = ApiErrorHelper.INSTANCE.getErrorMessageRes(t)))
                        }
                    })
                )
            }
        }
    }
}
