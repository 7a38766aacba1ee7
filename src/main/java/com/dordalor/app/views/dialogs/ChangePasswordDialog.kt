/*
 * Shows a non-fullscreen dialog whose button trims the old, new and confirmation passwords and
 * passes them to the target fragment's changePassword, which does any checking.
 */
package com.dordalor.app.views.dialogs

import com.dordalor.app.R
import com.dordalor.app.views.base.ProfileFragment
import kotlinx.android.synthetic.main.dialogfragment_change_password.*

class ChangePasswordDialog : BaseDialogFragment() {
    override fun isFullScreen(): Boolean = false

    override fun getLayoutId(): Int = R.layout.dialogfragment_change_password

    override fun setupViews() {
        tvToolbarTitle.text = getString(R.string.change_password)

        btChangePassword.setOnClickListener {
            // If the target fragment is not a ProfileFragment, or anything else throws, the error
            // is only printed and the dialog stays open.
            try {
                val profileFragment: ProfileFragment = targetFragment as ProfileFragment
                val oldPass: String = etOldPassword.text.toString().trim()
                val newPass: String = etNewPassword.text.toString().trim()
                val newConfirmPass: String = etConfirmPassword.text.toString().trim()
                profileFragment.changePassword(oldPass, newPass, newConfirmPass)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}
