/*
 * Feeds a fixed, caller-supplied list of fragments to a ViewPager2, one page per list entry in
 * list order, with createFragment returning the stored fragment instance for each position.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class EventsPageAdapter(
	private val list: List<Fragment>,
	manager: FragmentManager,
	lifecycle: Lifecycle
) : FragmentStateAdapter(manager, lifecycle) {

	override fun getItemCount() = list.count()

	override fun createFragment(position: Int): Fragment = list[position]

}
