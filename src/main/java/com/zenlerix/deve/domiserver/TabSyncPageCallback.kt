/*
 * Selects the TabLayout tab whose index matches each newly selected ViewPager2 page. The
 * AtomicReference must hold a layout, or this throws.
 */
package com.zenlerix.deve.domiserver

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout

import java.util.concurrent.atomic.AtomicReference

class TabSyncPageCallback(
    private val tabLayout: AtomicReference<TabLayout?>
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        tabLayout.get()!!.selectTab(tabLayout.get()!!.getTabAt(position))
    }
}
