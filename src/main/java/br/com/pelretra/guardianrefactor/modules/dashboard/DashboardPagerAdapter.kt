/*
 * Builds each ViewPager2 page by calling its factory's newInstance, so the page count and order
 * follow the factory list passed in.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory

class DashboardPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val fragmentFactories: List<FragmentFactory>
) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount() = fragmentFactories.size

    override fun createFragment(position: Int): Fragment = fragmentFactories[position].newInstance()
}
