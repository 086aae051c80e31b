package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Page count and order follow list; createFragment builds a new fragment from the stored
 * builder, since FragmentStateAdapter may ask again for a page it removed.
 */
class FaceEventsPageAdapter(
  private val list: List<() -> Fragment>,
  manager: FragmentManager,
  lifecycle: Lifecycle
) : FragmentStateAdapter(manager, lifecycle) {

  override fun getItemCount(): Int {
    return this.list.size
  }

  override fun createFragment(position: Int): Fragment {
    return this.list[position]()
  }
}
