/*
 * Serves pages to a ViewPager2 from a list of fragments that the caller fills in advance.
 */
package br.com.pelretra.guardianrefactor.modules.ptz

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PtzPageAdapter(
    activity: FragmentActivity,
) : FragmentStateAdapter(activity) {
    var fragments: MutableList<Fragment> = mutableListOf()
    override fun getItemCount(): Int = fragments.size

    /**
     * Returns the stored instance, not a new one, for each position.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]
}
