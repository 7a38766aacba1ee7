/*
 * Sign-in screen. initViews styles the sign-up prompt, gets a fragment-scoped SignInViewModel,
 * subscribes to its validation, loading, error and login-success LiveData, then wires the clicks.
 * The sign-in click passes the trimmed credentials to the view model, and a successful login
 * starts HomeActivity and finishes the host. Forgot-password opens a dialog fragment that targets
 * this fragment. sendPasswordReset then closes that dialog and forwards the email.
 */
package com.dordalor.app.views.base

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.dordalor.app.R
import com.dordalor.app.forgotpassword.ForgotPasswordFragment
import com.dordalor.app.viewmodels.SignInViewModel
import com.dordalor.app.views.activities.HomeActivity
import com.dordalor.app.views.activities.MainActivity
import com.dordalor.app.views.utils.NonSwipeableViewPager
import kotlinx.android.synthetic.main.fragment_sign_in.*
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan
import uk.co.chrisjenx.calligraphy.TypefaceUtils

class SignInFragment : BaseFragment(), View.OnClickListener {

    private lateinit var signInViewModel: SignInViewModel

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_sign_in
    }

    override fun initViews() {

        // build spannable string for sign up link
        val signUpSpannable = SpannableString(getString(R.string.dont_have_an_account))
        val signUpText = getString(R.string.sign_up)
        val signUpSpannableString = signUpSpannable.toString()
        // Case-insensitive search, e.g. prompt "Don't have an account? Sign up" with "sign up"
        // gives start 23, end 30. The prompt must contain the sign-up text, or start is -1.
        val start = signUpSpannableString.indexOf(signUpText, ignoreCase = true)
        // The end index is exclusive, which matches SPAN_EXCLUSIVE_EXCLUSIVE on both spans below.
        val end = start + signUpText.length

        // semibold font
        signUpSpannable.setSpan(CalligraphyTypefaceSpan(TypefaceUtils.load(getContextOrThrow().assets, getString(R.string.font_semibold))), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // color link
        signUpSpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(getContextOrThrow(), R.color.colorAccent)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // BufferType.SPANNABLE keeps the font and color spans on the displayed text.
        tvSignUp.setText(signUpSpannable, TextView.BufferType.SPANNABLE)

        signInViewModel = ViewModelProviders.of(this)
                .get(SignInViewModel::class.java)

        // Runs after the view model assignment, before any click can reach signInViewModel.
        observeViewModel()

        tvForgotPassword.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        btSignIn.setOnClickListener(this)
    }

    private fun observeViewModel() {

        signInViewModel.getValidationError()
                .observe(viewLifecycleOwner, Observer { showMessage(it?.messageResId) })

        signInViewModel.getLoadingData()
                .observe(viewLifecycleOwner, Observer {
                    if (it!!) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                })

        signInViewModel.getErrorData()
                .observe(viewLifecycleOwner, Observer { showMessage(it?.errorResId, it?.errorMessage) })

        signInViewModel.getLoginSuccess()
                .observe(viewLifecycleOwner, Observer {
                    startActivity(Intent(getContextOrThrow(), HomeActivity::class.java))
                    // Finishing the host removes the sign-in screen, so back does not return to
                    // it.
                    activity?.finish()
                })
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.tvForgotPassword -> {
                val forgotPasswordFragment = ForgotPasswordFragment()
                // Targets this fragment with request code 142 before showing it as a dialog.
                forgotPasswordFragment.setTargetFragment(this, 142)
                forgotPasswordFragment.show(fragmentManager, getString(R.string.dialog))
            }

            R.id.tvSignUp -> {
                val mainActivity = activity as MainActivity
                // The cast requires MainActivity as host; it moves the activity's pager to page 1.
                mainActivity.findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem = 1

            }

            R.id.btSignIn -> {
                // Both fields are trimmed, so surrounding spaces never reach the view model.
                signInViewModel.signIn(etEmail.text.toString().trim(), etPassword.text.toString().trim())
            }
        }
    }

    fun sendPasswordReset(email: String) {
        // The open dialog is closed before the reset request starts.
        dismissDialog()
        signInViewModel.requestPasswordReset(email)
    }
}
