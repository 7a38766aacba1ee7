/*
 * Hosts tabbed screens: initViews makes the toolbar flat and transparent, then hands off to
 * loadTabs. setupTabs sets the title, binds a TabPagerAdapter built on childFragmentManager to the
 * ViewPager, links the TabLayout to it and only then restyles the tab titles, since the tab views
 * exist only after that link.
 */
package com.dordalor.app.views.base

import android.annotation.TargetApi
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.TextView
import com.dordalor.app.R
import com.dordalor.app.repository.models.Tab
import com.dordalor.app.utils.AppUtils
import com.dordalor.app.views.adapters.TabPagerAdapter

/**
 * Subclasses build their tabs in loadTabs and call setupTabs. initViews first flattens the toolbar.
 */
abstract class TabbedFragment : BaseFragment() {

    abstract fun loadTabs()

    // Sets the semibold font on every tab title text view
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun applyTabFont(tabLayout: TabLayout) {
        // Assumes the TabLayout's first child is the strip holding one ViewGroup per tab; any
        // other structure fails these casts.
        val tabStrip = tabLayout.getChildAt(0) as ViewGroup
        val tabsCount = tabStrip.childCount
        for (j in 0 until tabsCount) {
            val tabViewChild = tabStrip.getChildAt(j) as ViewGroup
            val tabChildCount = tabViewChild.childCount
            for (i in 0 until tabChildCount) {
                val child = tabViewChild.getChildAt(i)
                if (child is TextView) {
                    // A Typeface is loaded from the asset named by R.string.font_semibold once for
                    // each title TextView.
                    child.typeface = Typeface.createFromAsset(activity!!.assets, activity!!.getString(R.string.font_semibold))
                }
            }
        }
    }

    fun setupTabs(toolbarTitle: String, tabsList: List<Tab>) {
        view?.findViewById<TextView>(R.id.tvTitle)?.text = toolbarTitle
        // childFragmentManager makes the tab pages children of this fragment.
        val tabPagerAdapter = TabPagerAdapter(childFragmentManager, tabsList)
        // Three or more tabs scroll; with fewer, the tab mode set in the layout is kept.
        if (tabsList.size >= 3) requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            // Keeps three pages on each side of the current one, so with up to four tabs no page
            // is destroyed while swiping.
            offscreenPageLimit = 3
            adapter = tabPagerAdapter
        }
        // The tabs are rebuilt from the adapter's pages here, so the font must be applied after
        // this call.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        applyTabFont(requireView().findViewById(R.id.tabLayout))
    }

    override fun initViews() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
            // Elevation is cleared only when AppUtils.supportsElevation() allows it; the
            // background is cleared in every case.
            if (AppUtils.supportsElevation()) {
                elevation = 0f
            }
            setBackgroundColor(Color.TRANSPARENT)
        }
        // Runs after the view exists, as setupTabs needs requireView.
        loadTabs()
    }


}
