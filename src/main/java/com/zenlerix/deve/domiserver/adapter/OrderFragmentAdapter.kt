/*
 * Feeds a fixed set of fragments to a ViewPager2 and lets refreshFragment swap the fragment on one
 * page.
 */
package com.zenlerix.deve.domiserver.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class OrderFragmentAdapter(fragmentManager: FragmentManager, private val fragments: MutableList<Fragment>, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    // A new id per replaced page makes ViewPager2 drop the old fragment and show the new one
    private val itemIds = MutableList(fragments.size) { it.toLong() }
    /**
     * First unused id. Initial ids are 0 to size-1, so with 3 pages the first replacement gets id
     * 3.
     */
    private var nextId = fragments.size.toLong()

    /**
     * Returns the stored instance instead of creating a new one.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int = fragments.size

    override fun getItemId(position: Int): Long = itemIds[position]

    /**
     * ViewPager2 uses this to decide which kept fragments are still valid; a replaced id no longer
     * matches, so its old fragment is dropped.
     */
    override fun containsItem(itemId: Long): Boolean = itemIds.contains(itemId)

    fun refreshFragment(index: Int, fragment: Fragment) {
        // Changes the list passed to the constructor in place.
        fragments[index] = fragment
        itemIds[index] = nextId++
        notifyItemChanged(index)
    }
}
