/*
 * Serves a fixed list of already-built fragments to a ViewPager2, one page per list entry, in list
 * order.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager adapter for the firmware update flow.
 *
 */
class FirmwareUpdatePagerAdapter(
    private val list: List<Fragment>,
    manager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(manager, lifecycle) {

    override fun getItemCount() = list.size

    override fun createFragment(position: Int): Fragment {
        // Hands back the prebuilt instance at that index instead of creating a new fragment.
        return list[position]
    }
}
