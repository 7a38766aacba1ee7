/*
 * Holds profile state for a screen: the UserProfile read from SessionStorage, validation errors,
 * and Boolean outcomes for profile update, password change and account deletion, each exposed
 * read-only through a getter. updateProfile and changePassword check their input first and stop at
 * the first failing rule by setting state, sending no request. Otherwise they pass true to
 * loading.b, send the request through AccountRepository and add it to compositeDisposable. Every
 * callback passes false to loading.b before it handles the result. A successful update writes the
 * returned profile to SessionStorage, and refreshProfile rereads it into userProfile.
 */
package com.dordalor.app.viewmodels

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.m
import com.dordalor.app.R
import com.dordalor.app.repository.api.AccountRepository
import com.dordalor.app.repository.api2.ApiCallback
import com.dordalor.app.repository.api2.ApiErrorHelper
import com.dordalor.app.repository.models.PojoGeneral
import com.dordalor.app.repository.models.RetrofitErrorMessage
import retrofit2.Response
import com.dordalor.app.repository.models.UserProfile
import com.dordalor.app.repository.prefs.SessionStorage
import com.dordalor.app.utils.AppUtils
import java.io.File

class ProfileViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Seeded in init from stored session data and reread only by refreshProfile; a successful
     * updateProfile does not set it directly.
     */
    private val userProfile = m<UserProfile>()
    /**
     * Receives the first failed rule from updateProfile or changePassword; server-side errors go
     * to errorMessage instead.
     */
    private val state = m<ValidationError>()

    private val profileInteractor: AccountRepository by lazy { AccountRepository() }

    /**
     * Only true is ever passed to these three holders in this class; nothing here sets them back
     * to false.
     */
    private val passwordChanged = m<Boolean>()
    private val accountDeleted = m<Boolean>()
    private val profileUpdated = m<Boolean>()

    /**
     * Lazy, but the init block below is its first access, so it is created while the view model is
     * constructed.
     */
    private val userPrefsManager: SessionStorage by lazy {
        SessionStorage(getApplication<Application>())
    }

    init {
        userProfile.b(userPrefsManager.userProfile)
    }

    /**
     * Only fullName is checked, and blank includes whitespace, so "  " sets EMPTY_FULLNAME and
     * nothing is sent. avatar may be null and is passed to the repository as given.
     */
    fun updateProfile(avatar: File?, fullName: String, gender: String, dateOfBirth: String, address: String, city: String, island: String, country: String) {
        when {
            fullName.isBlank() -> state.b(ValidationError.EMPTY_FULLNAME)
            else -> {
                loading.b(true)
                compositeDisposable.add(profileInteractor.updateProfile(avatar, fullName, gender, dateOfBirth, address, city, island, country, object : ApiCallback {
                    override fun onSuccess(response: Response<*>) {
                        try {
                            loading.b(false)
                            // The status code picks the branch; a code judged successful but with
                            // a null body falls through to the session check and then to the
                            // error-body branch.
                            val networkResponse = ApiErrorHelper.INSTANCE.getNetworkResponse(response.code())
                            when {
                                networkResponse.isSuccess && response.body() != null -> {
                                    // A body of another type throws ClassCastException here and is
                                    // reported as retrofit_failure by the catch.
                                    val profile = response.body() as UserProfile
                                    // The profile is stored before profileUpdated is set, so an
                                    // observer of that flag can call refreshProfile and read the
                                    // new data.
                                    userPrefsManager.saveUserProfile(profile)
                                    profileUpdated.b(true)
                                }
                                // An expired session clears stored data and raises dialogVisible,
                                // which getSessionExpired exposes.
                                networkResponse.isSessionExpired -> {
                                    userPrefsManager.clear()
                                    dialogVisible.b(true)
                                }
                                else -> errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // If saving the profile throws, control ends here and profileUpdated
                            // stays unset.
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
    }

    /**
     * Rules are checked in order and only the first failure is reported. For new "abc" and confirm
     * "xyz", if isValidPassword rejects "abc" the state is INVALID_NEW_PASSWORD, not
     * PASSWORD_NOT_MATCHED. confirmPassword is only compared and never sent.
     */
    fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String) {
        when {
            oldPassword.isBlank() -> state.b(ValidationError.EMPTY_OLD_PASSWORD)
            newPassword.isBlank() -> state.b(ValidationError.EMPTY_NEW_PASSWORD)
            !AppUtils.Formatters.isValidPassword(newPassword) -> state.b(ValidationError.INVALID_NEW_PASSWORD)
            newPassword != confirmPassword -> state.b(ValidationError.PASSWORD_NOT_MATCHED)
            else -> {
                loading.b(true)
                compositeDisposable.add(profileInteractor.changePassword(oldPassword, newPassword, object : ApiCallback {
                    override fun onSuccess(response: Response<*>) {
                        try {
                            loading.b(false)
                            val networkResponse = ApiErrorHelper.INSTANCE.getNetworkResponse(response.code())
                            when {
                                networkResponse.isSuccess && response.body() != null -> {
                                    // On success the server's message still travels through
                                    // errorMessage, so success text arrives on the same channel as
                                    // errors.
                                    passwordChanged.b(true)
                                    val pojoGeneral = response.body() as PojoGeneral
                                    errorMessage.a(RetrofitErrorMessage(errorMessage = pojoGeneral.message))
                                }
                                // Handled the same way as in updateProfile.
                                networkResponse.isSessionExpired -> {
                                    userPrefsManager.clear()
                                    dialogVisible.b(true)
                                }
                                else -> errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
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
    }

    fun refreshProfile() {
        userProfile.b(userPrefsManager.userProfile)
    }

    /**
     * Sends the repository's logout request with no input checks. There is no session-expired
     * branch, so any result other than success with a body takes the error-body path.
     */
    fun deleteAccount() {
        loading.b(true)
        compositeDisposable.add(profileInteractor.logout(object: ApiCallback{
            override fun onSuccess(response: Response<*>) {
                try {
                    loading.b(false)
                    when {
                        ApiErrorHelper.INSTANCE.getNetworkResponse(response.code()).isSuccess && response.body() != null -> {
                            // Stored session data is cleared before accountDeleted is set, so
                            // observers of that flag find storage already empty.
                            userPrefsManager.clear()
                            accountDeleted.b(true)
                        }
                        else -> errorMessage.a(RetrofitErrorMessage(errorMessage = ApiErrorHelper.INSTANCE.parseErrorDescription(response.errorBody()!!)))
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

    fun getUserProfile(): LiveData<UserProfile> = userProfile

    fun getState(): LiveData<ValidationError> = state

    fun getPasswordChanged(): LiveData<Boolean> = passwordChanged

    fun getAccountDeleted(): LiveData<Boolean> = accountDeleted

    /**
     * Session expiry is reported through the inherited dialogVisible, not through a holder
     * declared in this class.
     */
    fun getSessionExpired(): LiveData<Boolean> = dialogVisible

    fun getProfileUpdated(): LiveData<Boolean> = profileUpdated

}
