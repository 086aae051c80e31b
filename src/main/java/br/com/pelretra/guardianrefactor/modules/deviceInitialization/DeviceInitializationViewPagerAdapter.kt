/*
 * Supplies ViewPager2 with one page per FragmentFactory, in list order, so the page count follows
 * the list size. Each position gets a new fragment from its factory's newInstance when the pager
 * requests it.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory

class DeviceInitializationViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val fragmentFactories: List<FragmentFactory>
    ) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = fragmentFactories.size

    override fun createFragment(position: Int): Fragment {
        return fragmentFactories[position].newInstance()
    }

}
