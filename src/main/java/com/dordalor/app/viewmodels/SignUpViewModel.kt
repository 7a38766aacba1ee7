/*
 * Backs the registration screen. signUp validates the name, email and password in a fixed order
 * and reports the first failure through validationError. Otherwise it sends the details to
 * RegistrationRepository and adds the disposable to compositeDisposable from the base class. A
 * successful response is treated as a login: the returned PojoUserLogin is saved as the session
 * and loginSuccess becomes true. Server errors, parse failures and network failures all reach
 * errorMessage.
 */
package com.dordalor.app.viewmodels

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dordalor.app.R
import com.dordalor.app.repository.api.RegistrationRepository
import com.dordalor.app.repository.api2.ApiCallback
import com.dordalor.app.repository.api2.ApiErrorHelper
import com.dordalor.app.repository.models.PojoUserLogin
import com.dordalor.app.repository.models.RetrofitErrorMessage
import com.dordalor.app.repository.prefs.SessionStorage
import com.dordalor.app.utils.AppUtils
import retrofit2.Response

class SignUpViewModel(application: Application) : BaseViewModel(application) {

    private val validationError = MutableLiveData<ValidationError>()

    private val loginSuccess = MutableLiveData<Boolean>()

    fun getValidationError(): LiveData<ValidationError> = validationError

    fun getLoginSuccess(): LiveData<Boolean> = loginSuccess

    /**
     * Built lazily on the first signUp call that passes validation.
     */
    private val signUpInteractor by lazy { RegistrationRepository() }

    fun signUp(fullName: String, email: String, password: String) {
        when {
            // Blank checks come before format checks, so an empty email yields EMPTY_EMAIL rather
            // than INVALID_EMAIL, and only one failure is reported per call.
            fullName.isBlank() -> validationError.value = ValidationError.EMPTY_FULLNAME
            email.isBlank() -> validationError.value = ValidationError.EMPTY_EMAIL
            !AppUtils.Formatters.isValidEmail(email) -> validationError.value = ValidationError.INVALID_EMAIL
            password.isBlank() -> validationError.value = ValidationError.EMPTY_PASSWORD
            !AppUtils.Formatters.isValidPassword(password) -> validationError.value = ValidationError.INVALID_PASSWORD
            else -> {
                loading.b(true)
                compositeDisposable.add(
                    signUpInteractor.register(
                        fullName,
                        email,
                        password,
                        object : ApiCallback {

                            override fun onSuccess(response: Response<*>) {
                                try {
                                    loading.b(false)
                                    // Success needs both the status flag from getNetworkResponse
                                    // and a non-null body; anything else is handled by parsing the
                                    // error body.
                                    if (ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess && response.body() != null) {
                                        // Saving the session here signs the user in as soon as
                                        // registration succeeds, and it happens before
                                        // loginSuccess fires.
                                        val pojoUserLogin = response.body() as PojoUserLogin
                                        // save login session
                                        SessionStorage(getApplication<Application>()).saveLogin(
                                            true, pojoUserLogin
                                        )
                                        loginSuccess.value = true
                                    } else {
                                        errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
                                    }
                                } catch (e: Exception) {
                                    // Reached when the cast fails, when errorBody is null on the
                                    // error path, or when saving throws; the user then sees the
                                    // generic retrofit_failure text.
                                    e.printStackTrace()
                                    errorMessage.a(RetrofitErrorMessage(errorResId = R.string.retrofit_failure))
                                }
                            }

                            // Network or conversion failures skip onSuccess entirely, so
                            // loading.b(false) must be repeated here.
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
