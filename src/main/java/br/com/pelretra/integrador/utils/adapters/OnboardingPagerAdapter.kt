/*
 * Serves a fixed list of onboarding fragments to a ViewPager and tells each fragment its page
 * index when it is handed out.
 */
package br.com.pelretra.integrador.utils.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import br.com.pelretra.integrador.modules.onboarding.fragments.OnboardingFragment

class OnboardingPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {


    /**
     * Has no change notification, so it must be filled before the pager first asks for pages.
     */
    var items: List<OnboardingFragment> = listOf()

    override fun getItem(position: Int): Fragment {
        val fragment = items[position]
        fragment.position = position
        return fragment
    }

    override fun getCount(): Int = items.size
}
