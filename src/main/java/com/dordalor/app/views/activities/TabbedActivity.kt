/*
 * Sets up a tabbed screen for subclasses. It binds the view pager to a TabPagerAdapter over the
 * given tabs and links the TabLayout to it. It then gives each tab its icon and restyles the tab
 * labels with the semibold asset font, which works only after linking, once the tab views exist.
 */
package com.dordalor.app.views.activities

import android.annotation.TargetApi
import android.graphics.Typeface
import android.os.Build
import android.support.design.widget.TabLayout
import android.view.ViewGroup
import android.widget.TextView
import com.dordalor.app.R
import com.dordalor.app.repository.models.Tab
import com.dordalor.app.views.adapters.TabPagerAdapter
import com.dordalor.app.views.utils.NonSwipeableViewPager

abstract class TabbedActivity : BaseActivity() {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun applyTabFontsForLollipop(layout: TabLayout) {
        // The TabLayout's first child holds one view group per tab, and each tab's direct TextView
        // children are its labels.
        val vg = layout.getChildAt(0) as ViewGroup
        var iCount: Int = vg.childCount
        for (i in 0 until iCount) {
            val vgTab = vg.getChildAt(i) as ViewGroup
            (0 until vgTab.childCount)
                    .map { vgTab.getChildAt(it) }
                    .filterIsInstance<TextView>()
                    .forEach {
                        it.typeface = Typeface.createFromAsset(assets, getString(R.string.font_semibold))
                    }
        }
    }

    fun setupTabs(tabsList: MutableList<Tab>) {
        val viewPager: NonSwipeableViewPager = findViewById(R.id.viewPager)
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)

        viewPager.offscreenPageLimit = 4
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, tabsList)
        tabLayout.setupWithViewPager(viewPager)

        // Tab i takes the icon of tabsList[i], so the list order must match the order of the
        // adapter's pages.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            tab!!.setIcon(tabsList[i].tabIcon)
        }

        applyTabFontsForLollipop(tabLayout)
    }
}
