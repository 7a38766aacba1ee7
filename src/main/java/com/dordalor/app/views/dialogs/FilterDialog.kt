/*
 * Lets the user edit, from a bottom sheet, search filters kept on the target SearchFragment, which
 * must be set before the sheet is shown. onCreateView inflates the layout, then onActivityCreated
 * fills the date, location and interests from the fragment's current values and wires the clicks.
 * A picked date is written straight back to the fragment, while a picked location only changes the
 * label's text. Apply reads that text and the adapter's selected interest IDs as JSON, calls
 * search and dismisses.
 */
package com.dordalor.app.views.dialogs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.a.a_2 as PlacePicker
import com.dordalor.app.R
import com.dordalor.app.utils.AppUtils
import com.dordalor.app.views.adapters.InterestAdapter
import com.dordalor.app.views.base.SearchFragment
import kotlinx.android.synthetic.main.dialogfragment_home_filter_bottom_sheet.*
import java.util.Calendar

class FilterDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Built on first use in onActivityCreated, so an attached activity is required at that point.
     */
    private val mInterestsTagsAdapter: InterestAdapter by lazy { InterestAdapter(activity!!) }

    private fun findSearchFragment(): SearchFragment {
        return targetFragment as SearchFragment
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        tvToolbarTitle.text = getString(R.string.filters)

        toolbar.setNavigationIcon(R.drawable.ic_close_white)
        toolbar.setNavigationOnClickListener { dismiss() }

        //recyclerView
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.setFlexDirection(0)
        flexboxLayoutManager.setJustifyContent(0)

        recyclerView.layoutManager = flexboxLayoutManager
        recyclerView.adapter = mInterestsTagsAdapter

        val searchFragment: SearchFragment = findSearchFragment()

        // A year of 0 means no date was chosen. Otherwise the zero-based month is raised by one to
        // fit the pattern, so month 0 is written as 1.
        val date = if (searchFragment.year == 0) getString(R.string.select_date) else
            AppUtils.Formatters.formatDate("${searchFragment.year}-${searchFragment.month + 1}-${searchFragment.day}", "yyyy-MM-d", "d MMM, yyyy")

        tvDate.text = date

        tvLocation.text = if (searchFragment.location.isEmpty()) getString(R.string.select_location) else searchFragment.location

        mInterestsTagsAdapter.addInterests(searchFragment.interests)

        tvDate.setOnClickListener(this)
        tvLocation.setOnClickListener(this)

        btApplyFilters.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1839 is the request code used to start the place picker
        if (Activity.RESULT_OK == resultCode && 1839 == requestCode && data != null) {
            val place: Place? = PlacePicker.a(activity, data)
            // Falls back to the name when the address is null.
            tvLocation.text = place?.address ?: place!!.name
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvDate -> {
                // minCal is the current moment, and maxCal moves to January 1st of the current
                // year and then forward ten years. Both reach the picker as epoch milliseconds,
                // after the stored year, month and day.
                val minCal: Calendar = Calendar.getInstance()

                val maxCal: Calendar = Calendar.getInstance()
                maxCal.set(Calendar.MONTH, 0)
                maxCal.set(Calendar.DAY_OF_MONTH, 1)
                maxCal.add(Calendar.YEAR, 10)

                val searchFragment: SearchFragment = findSearchFragment()

                val dateFragment = DatePickerFragment.Companion
                        .newInstance(searchFragment.year,
                                searchFragment.month,
                                searchFragment.day,
                                minCal.timeInMillis,
                                maxCal.timeInMillis)

                // The chosen date is stored on the fragment at once, so it stays set even if the
                // sheet is closed without applying.
                dateFragment.setDateSetListener(DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    findSearchFragment().year = year
                    findSearchFragment().month = month
                    findSearchFragment().day = dayOfMonth
                    tvDate.text = AppUtils.Formatters.formatDate("$year-${month + 1}-$dayOfMonth", "yyyy-MM-d", "d MMM, yyyy")
                })

                dateFragment.show(fragmentManager, getString(R.string.date_picker))
            }

            R.id.tvLocation -> {
                try {
                    val builder: PlacePicker.a_3 = PlacePicker.a_3()
                    // The result comes back in onActivityResult under the same request code. Play
                    // Services errors are only printed, so the tap does nothing.
                    startActivityForResult(builder.a(activity), 1839)
                } catch (ex: GooglePlayServicesNotAvailableException) {
                    ex.printStackTrace()
                } catch (ex: GooglePlayServicesRepairableException) {
                    ex.printStackTrace()
                }
            }

            R.id.btApplyFilters -> {
                try {
                    val searchFragment: SearchFragment = findSearchFragment()
                    // The location comes from the label, not from the fragment, so a newly picked
                    // place reaches the search only here.
                    val location: String = tvLocation.text.toString()
                    searchFragment.search(location, mInterestsTagsAdapter.getSelectedInterestIdsJson())
                    // The sheet closes only when search returns without throwing; any exception is
                    // printed and the sheet stays open.
                    dismiss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated views back the synthetic references used in onActivityCreated, which runs
        // after this.
        return inflater.inflate(R.layout.dialogfragment_home_filter_bottom_sheet, container, false)
    }

}
