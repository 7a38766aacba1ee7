/*
 * Shows the signed-in user's profile and runs its account actions through a ProfileViewModel.
 * initViews must get the view model before observeViewModel subscribes to its LiveData, and only
 * then wires the click listeners and registers a local "updateProfile" broadcast receiver.
 * onDestroyView unregisters that receiver, so the two calls stay paired. Profile data flows from
 * the view model into bindProfile. Clicks open the edit screen, password and web-page dialogs, or
 * a yes/no alert, and view model events dismiss the dialog or restart to the main screen.
 */
package com.dordalor.app.views.base

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import com.dordalor.app.R
import com.dordalor.app.repository.models.UserProfile
import com.dordalor.app.utils.AppUtils
import com.dordalor.app.viewmodels.ProfileViewModel
import com.dordalor.app.views.activities.HomeActivity
import com.dordalor.app.views.activities.ActivityUtils
import com.dordalor.app.views.dialogs.ChangePasswordDialog
import com.dordalor.app.views.dialogs.WebPageDialog
import kotlinx.android.synthetic.main.fragment_profile.*

class ProfileFragment : BaseFragment(), View.OnClickListener {

    companion object {}

    // One receiver per fragment instance, so a recreated view registers and unregisters this same
    // object again.
    private val profileReceiver = ProfileUpdateReceiver()
    // lateinit: touching it before initViews assigns it throws
    // UninitializedPropertyAccessException.
    private lateinit var profileViewModel: ProfileViewModel

    override fun getLayoutRes(): Int {
        return R.layout.fragment_profile
    }

    override fun initViews() {
        tvToolbarTitle.text = getString(R.string.tab_profile)
        // Removing the navigation icon leaves this tab's toolbar with no up button.
        toolbar.navigationIcon = null

        // Scoped to the fragment, so the same view model and its data survive view recreation.
        profileViewModel = ViewModelProviders.of(this)
                .get(ProfileViewModel::class.java)

        // Must follow the assignment above, because every observer reads profileViewModel.
        observeViewModel()

        btEditProfile.setOnClickListener(this)
        tvChangePassword.setOnClickListener(this)
        tvTermsAndConditions.setOnClickListener(this)
        tvPrivacyPolicy.setOnClickListener(this)
        tvLogout.setOnClickListener(this)

        // Only local broadcasts with the exact "updateProfile" action reach the receiver.
        LocalBroadcastManager.getInstance(getContextOrThrow())
                .registerReceiver(profileReceiver, IntentFilter("updateProfile"))
    }

    private fun bindProfile(profile: UserProfile) {
        // A value of 0 means "not computed yet", so the dimension is read once; toInt truncates,
        // e.g. 40.7 px becomes 40.
        if (avatarSize == 0) {
            avatarSize = resources
                    .getDimension(R.dimen.nav_bar_user_image_radius)
                    .toInt()
        }
        // The cached size is passed as both width and height of the requested image.
        sdvUserImage.setImageURI(AppUtils.formatImageUrl(profile.image, avatarSize, avatarSize))

        tvUserName.text = profile.full_name

        // An age of 0 is shown as gender only; otherwise the placeholder gets gender first, then
        // age.
        if (profile.age == 0) {
            tvGenderAge.text = profile.gender
        } else {
            tvGenderAge.text = String.format(getString(R.string.gender_age_placeholder), profile.gender, profile.age)
        }

    }

    // Pixel size cached by bindProfile; it stays 0 until the first profile arrives.
    private var avatarSize = 0

    // Every observer is tied to viewLifecycleOwner, so it stops when the view is destroyed, and a
    // new view subscribes again in initViews.
    private fun observeViewModel() {

        // observe data
        profileViewModel.getUserProfile()
                .observe(viewLifecycleOwner, Observer { profile ->
                    if (profile != null) {
                        // A null profile is skipped, so the views keep whatever they showed
                        // before.
                        bindProfile(profile)
                    }
                })

        profileViewModel.getState()
                .observe(viewLifecycleOwner, Observer { showMessage(it?.messageResId) })

        profileViewModel.getLoadingData()
                .observe(viewLifecycleOwner, Observer {
                    if (it!!) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                })

        profileViewModel.getErrorData()
                .observe(viewLifecycleOwner, Observer { showMessage(it?.errorResId, it?.errorMessage) })

        // Any emission closes the dialog; the emitted value is not read.
        profileViewModel.getPasswordChanged()
                .observe(viewLifecycleOwner, Observer { dismissDialog() })

        // Account deletion and session expiry both end in restartToMain, but only expiry shows a
        // message first.
        profileViewModel.getAccountDeleted()
                .observe(viewLifecycleOwner, Observer { restartToMain() })

        profileViewModel.getSessionExpired()
                .observe(viewLifecycleOwner, Observer {
                    showMessage(R.string.session_expired)
                    restartToMain()
                })
    }

    fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String) {
        profileViewModel.changePassword(oldPassword, newPassword, confirmPassword)
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.btEditProfile -> {
                // The cast throws ClassCastException if the host is not HomeActivity.
                val homeActivity = activity as HomeActivity
                // Puts a new EditProfileFragment into flHomeFragContainer with the slide-right
                // animators.
                ActivityUtils.replaceFragment(homeActivity, homeActivity.supportFragmentManager,
                        R.id.flHomeFragContainer, EditProfileFragment(), "",
                        R.animator.slide_right_in, 0, 0, R.animator.slide_right_out,
                        true, true, false)
            }

            R.id.tvChangePassword -> {
                val changePasswordDialog = ChangePasswordDialog()
                // The dialog gets this fragment as its target, with 112 as the request code.
                changePasswordDialog.setTargetFragment(this, 112)
                changePasswordDialog.show(fragmentManager, getString(R.string.dialog))
            }

            R.id.tvTermsAndConditions -> {
                WebPageDialog.newInstance(getString(R.string.terms_and_conditions),
                        "http://app.example/terms-and-conditions")
                        .show(fragmentManager, getString(R.string.dialog))
            }

            R.id.tvPrivacyPolicy -> {
                WebPageDialog.newInstance(getString(R.string.privacy_policy),
                        "http://app.example/privacy-policy")
                        .show(fragmentManager, getString(R.string.dialog))
            }

            R.id.tvLogout -> {
                // Only the yes button calls the view model; the no button uses NoOpClickListener,
                // so the alert just closes.
                AlertDialog.Builder(getContextOrThrow())
                        .setMessage(getString(R.string.are_you_sure_you_want_to_logout))
                        .setPositiveButton(getString(R.string.yes)) { _, _ ->
                            profileViewModel.deleteAccount()
                        }
                        .setNegativeButton(getString(R.string.no), NoOpClickListener)
                        .create().show()
            }
        }
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, while the context needed by getContextOrThrow is still
        // there.
        LocalBroadcastManager.getInstance(getContextOrThrow())
                .unregisterReceiver(profileReceiver)

        super.onDestroyView()
    }

    // Inner class so it can reach profileViewModel; the intent's extras are ignored and any
    // matching broadcast triggers a refresh.
    private inner class ProfileUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            profileViewModel.refreshProfile()
        }
    }
}
