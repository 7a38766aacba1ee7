/*
 * Lets the user edit their profile. It shows the loaded profile in form fields, collects edits
 * from text fields, a gender bottom sheet, a date picker and an image picker, and passes them to
 * ProfileViewModel for saving. initContentViews must run first, because it creates the view model
 * and registers the observers that fill the form and react to loading, errors, success and session
 * expiry. The date of birth lives in three fields shared by the loader, the picker callback and
 * the save handler. A picked image comes in through onFileSaved and is only sent when the save
 * button is pressed.
 */
package com.dordalor.app.views.base

import android.app.DatePickerDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.dordalor.app.R
import com.dordalor.app.repository.models.UserProfile
import com.dordalor.app.utils.AppUtils
import com.dordalor.app.utils.StoragePaths
import com.dordalor.app.viewmodels.ProfileViewModel
import com.dordalor.app.views.activities.ActivityUtils
import com.dordalor.app.views.dialogs.DatePickerFragment
import java.io.File
import java.util.Calendar

class EditProfileFragment : ImagePickerFragment(), View.OnClickListener {
    private lateinit var mProfileViewModel: ProfileViewModel

    /**
     * Pixel size for the image URL, read from resources on the first profile fill and reused after
     * that.
     */
    private var imageRadius = 0
    /**
     * The year stays 0 until a profile date or a picked date sets it, and the save handler treats
     * 0 as no date.
     */
    private var birthYear = 0
    /**
     * Zero-based, matching Calendar and DatePickerDialog, so July is stored as 6.
     */
    private var birthMonth = 0
    private var birthDay = 0
    /**
     * Null until the image picker saves a file. While null, the save request carries no new image.
     */
    private var selectedImageFile: File? = null

    override fun getLayoutRes() = R.layout.fragment_edit_profile

    override fun initContentViews() {
        view!!.findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.edit_profile)
        mProfileViewModel = ViewModelProviders.of(this)[ProfileViewModel::class.java]

        observeProfileViewModel()

        view!!.findViewById<SimpleDraweeView>(R.id.sdvUserImage).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvGender).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvDob).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btSaveProfile).setOnClickListener(this)
    }

    private fun observeProfileViewModel() {
        // A null profile is ignored, so the form keeps whatever it already shows.
        mProfileViewModel.getUserProfile().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                fillProfileFields(it)
            }
        })
        mProfileViewModel.getState().observe(viewLifecycleOwner, Observer {
            showMessage(it?.messageResId)
        })
        mProfileViewModel.loadingData.observe(viewLifecycleOwner, Observer {
            // The !! throws if the loading LiveData ever emits null.
            if (it!!) showLoading() else hideLoading()
        })
        mProfileViewModel.errorData.observe(viewLifecycleOwner, Observer {
            showMessage(it?.errorResId, it?.errorMessage)
        })
        mProfileViewModel.getProfileUpdated().observe(viewLifecycleOwner, Observer {
            // Tells in-process listeners for the "updateProfile" action to refresh before this
            // screen is popped.
            LocalBroadcastManager.getInstance(getContextOrThrow()).sendBroadcast(Intent("updateProfile"))
            showMessage(R.string.your_profile_has_been_successfully_updated)
            fragmentManager?.popBackStack()
        })
        mProfileViewModel.getSessionExpired().observe(viewLifecycleOwner, Observer {
            showMessage(R.string.session_expired)
            restartToMain()
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sdvUserImage -> showPickerDialog(StoragePaths.INSTANCE.photosDirectory)
            R.id.tvGender -> showGenderOptions()
            R.id.tvDob    -> {
                val calendarMinDate = Calendar.getInstance()
                calendarMinDate.set(1971, 1, 1)

                // Latest selectable date: January 1st, 18 years ago
                val calendarMaxDate = Calendar.getInstance()
                calendarMaxDate.set(Calendar.MONTH, 0)
                calendarMaxDate.set(Calendar.DAY_OF_MONTH, 1)
                // Current time of day is kept. For example, in 2024 this gives 1 January 2006 as
                // the latest date.
                calendarMaxDate.add(Calendar.YEAR, -18)

                val minDate = calendarMinDate.timeInMillis
                val maxDate = calendarMaxDate.timeInMillis

                // The stored birth fields become the initial selection, so a previously loaded or
                // picked date reopens in the picker.
                val datePicker = DatePickerFragment.Companion.newInstance(birthYear, birthMonth, birthDay, minDate, maxDate)
                datePicker.setDateSetListener(DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    birthYear  = year
                    birthMonth = month
                    birthDay   = day

                    // The picker's month is zero-based, so 1 is added for display. For example,
                    // month 6 and day 4 in 1990 format "1990-7-4" as "4 Jul, 1990".
                    view!!.findViewById<TextView>(R.id.tvDob).text = AppUtils.formatDate("$birthYear-${month + 1}-$birthDay", "yyyy-MM-d", "d MMM, yyyy")
                })
                datePicker.show(fragmentManager, getString(R.string.date_picker))
            }
            R.id.btSaveProfile -> {
                val selectedImage = selectedImageFile
                val fullName  = view!!.findViewById<EditText>(R.id.etFullName).text.toString().trim()
                // Gender is taken as shown on screen: either the profile's value or one of the two
                // strings set by the bottom sheet.
                val gender    = view!!.findViewById<TextView>(R.id.tvGender).text.toString()
                // Same format as the display path. With birthYear 1990, birthMonth 6 and birthDay
                // 4 this sends "1990-7-4". With no date set it sends an empty string.
                val dob       = if (birthYear != 0) "$birthYear-${birthMonth + 1}-$birthDay" else ""
                val address   = view!!.findViewById<EditText>(R.id.etAddress).text.toString().trim()
                val city      = view!!.findViewById<EditText>(R.id.etCity).text.toString().trim()
                val island    = view!!.findViewById<EditText>(R.id.etIsland).text.toString().trim()
                val country   = view!!.findViewById<EditText>(R.id.etCountry).text.toString().trim()

                mProfileViewModel.updateProfile(selectedImage, fullName, gender, dob, address, city, island, country)
            }
        }
    }

    private fun fillProfileFields(profile: UserProfile) {
        // A zero radius means it has not been read yet, so the resource lookup happens only once.
        if (imageRadius == 0)
            imageRadius = resources.getDimension(R.dimen.nav_bar_user_image_radius).toInt()

        view!!.findViewById<SimpleDraweeView>(R.id.sdvUserImage).setImageURI(AppUtils.formatImageUrl(profile.image, imageRadius, imageRadius))
        view!!.findViewById<EditText>(R.id.etFullName).setText(profile.full_name)
        view!!.findViewById<EditText>(R.id.etEmail).setText(profile.email)
        view!!.findViewById<EditText>(R.id.etAddress).setText(profile.address)
        view!!.findViewById<EditText>(R.id.etCity).setText(profile.city)
        // The island field is filled from the profile's state value.
        view!!.findViewById<EditText>(R.id.etIsland).setText(profile.state)
        view!!.findViewById<EditText>(R.id.etCountry).setText(profile.country)
        view!!.findViewById<TextView>(R.id.tvGender).text = profile.gender

        val dob = profile.date_of_birth

        if (!dob.isEmpty()) {
            view!!.findViewById<TextView>(R.id.tvDob).text = AppUtils.formatDate(dob, "yyyy-MM-d", "d MMM, yyyy")

            // dob is "yyyy-MM-d"; the picker expects a zero-based month
            val indexOfYear = dob.indexOf("-")
            val year = dob.substring(0, indexOfYear)
            birthYear = year.toInt()

            val indexOfLastDash = dob.lastIndexOf("-")
            // The month is assumed to start at index 5, which requires a four-digit year. For
            // "1990-07-4" the substring is "07", so birthMonth becomes 6.
            val month = dob.substring(5, indexOfLastDash)
            birthMonth = month.toInt() - 1

            // The text after the last dash is the day. For "1990-07-4" that is "4". A non-numeric
            // part makes toInt throw.
            val day = dob.substring(dob.lastIndexOf("-") + 1, dob.length)
            birthDay = day.toInt()
        }
    }

    private fun showGenderOptions() {
        val bottomSheet = BottomSheetDialog(getContextOrThrow())
        // The sheet layout is inflated against the fragment's root but not attached to it, and
        // then becomes the dialog content.
        val bottomView = ActivityUtils.inflate(view as ViewGroup, R.layout.show_gender_options_bottom_sheet, false)

        bottomView.findViewById<TextView>(R.id.tvMale).setOnClickListener {
            bottomSheet.dismiss()
            view!!.findViewById<TextView>(R.id.tvGender).text = getString(R.string.male)
        }

        bottomView.findViewById<TextView>(R.id.tvFemale).setOnClickListener {
            bottomSheet.dismiss()
            view!!.findViewById<TextView>(R.id.tvGender).text = getString(R.string.female)
        }

        bottomSheet.setContentView(bottomView)
        bottomSheet.show()
    }

    override fun onFileSaved(file: File) {
        // The previously picked file is deleted, so only the latest pick stays on disk and gets
        // uploaded.
        selectedImageFile?.delete()
        selectedImageFile = file
        // The local file is shown at once through a file URI, before any upload.
        view!!.findViewById<SimpleDraweeView>(R.id.sdvUserImage).setImageURI("file://$selectedImageFile")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
