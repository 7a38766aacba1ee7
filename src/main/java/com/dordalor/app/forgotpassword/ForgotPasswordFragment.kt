package com.dordalor.app.forgotpassword

import com.dordalor.app.R
import com.dordalor.app.views.base.SignInFragment
import com.dordalor.app.views.dialogs.BaseDialogFragment
import kotlinx.android.synthetic.main.dialogfragment_forgot_password.*

/**
 * Asks for the email and hands it to the target SignInFragment, which sends the reset request.
 */
class ForgotPasswordFragment : BaseDialogFragment() {
    override fun isFullScreen(): Boolean = false

    override fun getLayoutId(): Int = R.layout.dialogfragment_forgot_password

    override fun setupViews() {
        tvToolbarTitle.text = getString(R.string.forgot_password)
        btSubmit.setOnClickListener {
            (targetFragment as SignInFragment).sendPasswordReset(etEmail.text.toString().trim())
        }
    }
}
