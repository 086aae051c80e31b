/*
 * Backs a ViewPager2 with a fragment list the caller fills: the page count is the list size and
 * each page returns the stored instance, so the list must be filled before any page is requested.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class EncoderConfigViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    var fragments: MutableList<Fragment> = mutableListOf()

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
