/*
 * Sign-up screen that obtains a SignUpViewModel, subscribes to its LiveData and sends the trimmed
 * form fields to it when the button is tapped. Results come back only through the observers:
 * validation and network errors become messages, the loading flag toggles a progress indicator,
 * and a login success opens HomeActivity and finishes the host activity.
 */
package com.dordalor.app.views.base

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import com.dordalor.app.R
import com.dordalor.app.repository.models.RetrofitErrorMessage
import com.dordalor.app.viewmodels.BaseViewModel
import com.dordalor.app.viewmodels.SignUpViewModel
import com.dordalor.app.views.activities.HomeActivity
import kotlinx.android.synthetic.main.fragment_sign_up.*

class SignUpFragment : BaseFragment() {

    private lateinit var mSignUpViewModel: SignUpViewModel

    private fun observeViewModel() {
        // Registering with viewLifecycleOwner detaches these observers when the fragment's view is
        // destroyed.
        mSignUpViewModel.getValidationError().observe(viewLifecycleOwner, Observer { data: BaseViewModel.ValidationError? ->
            showMessage(data?.messageResId)
        })

        mSignUpViewModel.loadingData.observe(viewLifecycleOwner, Observer { loading ->
            if (loading!!) {
                showLoading()
            } else {
                hideLoading()
            }
        })

        mSignUpViewModel.errorData.observe(viewLifecycleOwner, Observer { errorMessage: RetrofitErrorMessage? ->
            showMessage(errorMessage?.errorResId, errorMessage?.errorMessage)
        })

        mSignUpViewModel.getLoginSuccess().observe(viewLifecycleOwner, Observer {
            startActivity(Intent(getContextOrThrow(), HomeActivity::class.java))
            // Finishing the host activity keeps Back on the home screen from returning to sign-up.
            activity?.finish()
        })
    }

    override fun getLayoutRes(): Int = R.layout.fragment_sign_up

    override fun initViews() {
        // Must run before observeViewModel, which reads the lateinit view model and would throw if it
        // were unset.
        mSignUpViewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)
        observeViewModel()

        btSignUp.setOnClickListener {
            val fullName = etFullName.text.toString().trim()
            val email = etEmail.text.toString().trim()
            // The password is trimmed too, so leading and trailing spaces never reach signUp.
            val password = etPassword.text.toString().trim()
            mSignUpViewModel.signUp(fullName, email, password)
        }
    }
}
